/*
 * Checks the role and server info map that a game passes for a scene, and throws
 * IllegalArgumentException at the first missing or malformed field. The scene constants select the
 * checks in the switch, and the field constants are keys into the map. serverId is checked for
 * every scene. loginServerBefore needs nothing more, loginServer adds serverName, and every other
 * scene key needs all seven fields. Three helpers set the format rules: digits-only, non-empty,
 * and a ten-digit time.
 */
package com.peltetra.msdk.api;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameInfomayi {

    /** * 游戏开始，完成游戏相关人物等初始化* 获取serverId接口{@link GameInfomayi#SERVER_ID}**/
    public static final String SCENE_CREATE_ROLEINFO = "createRoleInfo";
    /** * 选择新的游戏服务器登录前 * 获取serverId接口{@link GameInfomayi#SERVER_ID}*/
    public static final String SCENE_LOGIN_SERVER_BEFORE = "loginServerBefore";
    /** * 选择新的游戏服务器登录后 * 获取serverName接口{@link GameInfomayi#SERVER_NAME}*/
    public static final String SCENE_LOGIN_SERVER = "loginServer";
    /** * Vip等级提升 */
    public static final String VIP_LEVEL = "vip";
    /** * 角色等级提升 */
    public static final String SCENE_POST_ROLELEVEL = "postRoleLevel";
    /** * 进入游戏场景时 * 获取serverId接口{@link GameInfomayi#SERVER_ID}*/
    public static final String SCENE_ENTER_GAMEVIEW = "enterGameView";


    /** * 区服ID */
    public static final String SERVER_ID = "serverId";
    /** * 区服名 */
    public static final String SERVER_NAME = "serverName";
    /**
     * Map key for the role creation time, which checkInfoTime requires to be exactly ten digits.
     */
    public static final String ROLE_CTIME = "roleCTime";
    /** * 角色等级 */
    public static final String ROLE_LEVEL = "roleLevel";
    /** * 角色等级修改时间 */
    public static final String ROLE_MTime = "roleLevelMTime";
    /** * 角色ID */
    public static final String ROLE_ID = "roleid";
    /** * 角色名字 */
    public static final String ROLE_NAME = "rolename";
    public static final String ExitApp = "ExitApp";

    /**
     * Each field's code is passed along with its checks into crashException.
     */
    private final int ERROR_CODE_SERVER_ID = 1001;
    private final int ERROR_CODE_SERVER_NAME = 1002;
    private final int ERROR_CODE_ROLE_ID = 1003;
    private final int ERROR_CODE_ROLE_NAME = 1004;
    private final int ERROR_CODE_ROLE_LEVEL = 1005;
    private final int ERROR_CODE_ROLE_CTIME = 1006;
    private final int ERROR_CODE_ROLE_MTIME = 1007;


    /** * 角色信息参数检测，不符合要求时抛出IllegalArgumentException* @param extraInfoKey 场景* @param extraInfoValue 角色信息参数* */
    public void checkGameInfoParams(String extraInfoKey, HashMap<String, String> extraInfoValue) {
        // Absent keys give null, which each check rejects. A null map throws NullPointerException
        // here, before any check runs.
        String sid = extraInfoValue.get(SERVER_ID);
        String sName = extraInfoValue.get(SERVER_NAME);
        String roleId = extraInfoValue.get(ROLE_ID);
        String roleName = extraInfoValue.get(ROLE_NAME);
        String roleLevel = extraInfoValue.get(ROLE_LEVEL);
        String roleCTime = extraInfoValue.get(ROLE_CTIME);
        String roleLevelMTime = extraInfoValue.get(ROLE_MTime);
        // Done before the switch, so a bad serverId is reported first for any scene, including
        // loginServerBefore.
        checkInfoInt(extraInfoKey, sid, SERVER_ID, ERROR_CODE_SERVER_ID);
        // A switch on a String, so a null scene key throws NullPointerException, not
        // IllegalArgumentException.
        switch (extraInfoKey) {
            case SCENE_CREATE_ROLEINFO:
                // Checks run in a fixed order, and only the first failing field is named in the
                // exception.
                checkInfoString(extraInfoKey, sName, SERVER_NAME, ERROR_CODE_SERVER_NAME);
                checkInfoInt(extraInfoKey, roleId, ROLE_ID, ERROR_CODE_ROLE_ID);
                checkInfoString(extraInfoKey, roleName, ROLE_NAME, ERROR_CODE_ROLE_NAME);
                checkInfoTime(extraInfoKey,roleCTime,ROLE_CTIME,ERROR_CODE_ROLE_CTIME);
                checkInfoTime(extraInfoKey,roleLevelMTime,ROLE_MTime,ERROR_CODE_ROLE_MTIME);
                checkInfoInt(extraInfoKey, roleLevel, ROLE_LEVEL, ERROR_CODE_ROLE_LEVEL);
                break;
            case SCENE_LOGIN_SERVER:
                checkInfoString(extraInfoKey, sName, SERVER_NAME, ERROR_CODE_SERVER_NAME);
                break;
            case SCENE_LOGIN_SERVER_BEFORE:
                // Only the serverId check already done above applies to this scene.
                break;
            case SCENE_POST_ROLELEVEL:
                checkInfoString(extraInfoKey, sName, SERVER_NAME, ERROR_CODE_SERVER_NAME);
                checkInfoInt(extraInfoKey, roleId, ROLE_ID, ERROR_CODE_ROLE_ID);
                checkInfoString(extraInfoKey, roleName, ROLE_NAME, ERROR_CODE_ROLE_NAME);
                checkInfoTime(extraInfoKey,roleCTime,ROLE_CTIME,ERROR_CODE_ROLE_CTIME);
                checkInfoTime(extraInfoKey,roleLevelMTime,ROLE_MTime,ERROR_CODE_ROLE_MTIME);
                checkInfoInt(extraInfoKey, roleLevel, ROLE_LEVEL, ERROR_CODE_ROLE_LEVEL);
                break;
            case SCENE_ENTER_GAMEVIEW:
                checkInfoString(extraInfoKey, sName, SERVER_NAME, ERROR_CODE_SERVER_NAME);
                checkInfoInt(extraInfoKey, roleId, ROLE_ID, ERROR_CODE_ROLE_ID);
                checkInfoString(extraInfoKey, roleName, ROLE_NAME, ERROR_CODE_ROLE_NAME);
                checkInfoTime(extraInfoKey,roleCTime,ROLE_CTIME,ERROR_CODE_ROLE_CTIME);
                checkInfoTime(extraInfoKey,roleLevelMTime,ROLE_MTime,ERROR_CODE_ROLE_MTIME);
                checkInfoInt(extraInfoKey, roleLevel, ROLE_LEVEL, ERROR_CODE_ROLE_LEVEL);
                break;
            // Any other scene key, such as VIP_LEVEL's "vip", gets the full set of checks.
            default:
                checkInfoString(extraInfoKey, sName, SERVER_NAME, ERROR_CODE_SERVER_NAME);
                checkInfoInt(extraInfoKey, roleId, ROLE_ID, ERROR_CODE_ROLE_ID);
                checkInfoString(extraInfoKey, roleName, ROLE_NAME, ERROR_CODE_ROLE_NAME);
                checkInfoTime(extraInfoKey,roleCTime,ROLE_CTIME,ERROR_CODE_ROLE_CTIME);
                checkInfoTime(extraInfoKey,roleLevelMTime,ROLE_MTime,ERROR_CODE_ROLE_MTIME);
                checkInfoInt(extraInfoKey, roleLevel, ROLE_LEVEL, ERROR_CODE_ROLE_LEVEL);
                break;

        }

    }


    private void checkInfoInt(String extraInfoKey, String arg,
                              String descKey, int code) {
        // The explicit empty test is needed because isNumeric("") is true. Signs and decimals
        // fail, for example "-5" or "1.0".
        if (null == arg || arg.equals("") || !isNumeric(arg)) {
            crashException(extraInfoKey, descKey, code);
        }
    }

    private void checkInfoString(String extraInfoKey, String arg, String descKey, int code) {
        if (null == arg || arg.equals("")) {
            crashException(extraInfoKey, descKey, code);
        }
    }

    private void checkInfoTime(String extraInfoKey, String arg,String descKey, int code){
        // For example, "123456789" fails on length (9) and "12345678ab" fails isNumeric, while any
        // ten-digit string other than all text "0" passes.
        if (null == arg || arg.equals("") || arg.equals("0") || arg.length() != 10 || !isNumeric(arg)){
            crashException(extraInfoKey, descKey, code);
        }
    }

    private void crashException(String extraInfoKey, String descKey, int code) {
        // For example, scene "createRoleInfo" with a bad role id gives the message
        // "createRoleInfo接口中roleid异常".
        throw new IllegalArgumentException(extraInfoKey + "接口中" + descKey + "异常");
    }

    private boolean isNumeric(String str) {
        // matches() must cover the whole string, and `*` allows zero digits, so the empty string
        // matches.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }
}
