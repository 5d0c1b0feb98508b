/*
 * Looks up resource ids in the app's own package by name. Every typed getter passes a fixed type
 * string to getResourceId, which asks Resources.getIdentifier. The styleable array lookup instead
 * uses reflection on the generated R$styleable class. Lookups that find nothing give 0 for ids and
 * null for the array.
 */
package com.peltetra.means;

import android.content.Context;

import com.peltetra.utils.LogUtil;

import java.lang.reflect.Field;

/**
 * 资源id获取工具类
 */
public class ResourceUtil {

	/**
	 * 资源id获取工具类
	 * 
	 * @param context Context
	 * @param name 资源名称
	 * @param type 资源类型
	 * @return
	 */
	public static int getResourceId(Context context, String name, String type) {
		// The package searched is context.getPackageName(), so names must be resources of that
		// package. getIdentifier returns 0 when there is no match, and every typed getter passes
		// that 0 back to its caller.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
	
	public static int getAnimId(Context context, String name){
		return getResourceId(context, name, "anim");
	}
	
	public static int getAnimatorId(Context context, String name){
		return getResourceId(context, name, "animator");
	}
	
	public static int getAttrId(Context context, String name){
		return getResourceId(context, name, "attr");
	}
	
	public static int getBoolId(Context context, String name){
		return getResourceId(context, name, "bool");
	}
	
	public static int getColorId(Context context, String name){
		return getResourceId(context, name, "color");
	}
	
	public static int getDimenId(Context context, String name){
		return getResourceId(context, name, "dimen");
	}
	
	public static int getDrawableId(Context context, String name){
		return getResourceId(context, name, "drawable");
	}
	
	public static int getViewId(Context context, String name){
		return getResourceId(context, name, "id");
	}
	
	public static int getIntegerId(Context context, String name){
		return getResourceId(context, name, "integer");
	}

	public static int getInterpolatorId(Context context, String name){
		return getResourceId(context, name, "interpolator");
	}
	
	public static int getLayoutId(Context context, String name){
		return getResourceId(context, name, "layout");
	}
	
	public static int getMipmapId(Context context, String name){
		return getResourceId(context, name, "mipmap");
	}
	
	public static int getPluralsId(Context context, String name){
		return getResourceId(context, name, "plurals");
	}
	
	public static int getStringId(Context context, String name){
		return getResourceId(context, name, "string");
	}
	
	public static int getStyleId(Context context, String name){
		return getResourceId(context, name, "style");
	}
	
	public static int getStyleableId(Context context, String name){
		return getResourceId(context, name, "styleable");
	}
	
	public static int getXmlId(Context context, String name){
		return getResourceId(context, name, "xml");
	}

	public static int getRawId(Context context, String name){
		return getResourceId(context, name, "raw");
	}
	
	/**
	 * 获取指定styleable的资源id，找不到时返回null
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public static int[] getResourceDeclareStyleableIntArray(Context context, String name){
		try {
			String packageName = context.getPackageName();
			// Relies on the generated class sitting at <package>.R$styleable; if Class.forName
			// fails, control lands in the catch below and the method returns null.
			Class<?> styleableClass = Class.forName(packageName + ".R$styleable");
			Field[] fields = styleableClass.getFields();
			for(Field f : fields){
				if(f.getName().equals(name)){
					// Styleable arrays are public static int[] fields, so get(null) reads them
					// without an instance.
					return (int[]) f.get(null);
				}
			}
			// Reached only when no field name matched; the field count is logged before null is
			// returned.
			LogUtil.d("resourceUtil: packageName -- " + packageName + ",name -- " + name + ",fields2 -- " + fields.length);
		} catch (Throwable e) {
			// Throwable covers class lookup, access and cast failures alike; each is logged and
			// the method falls through to null.
			LogUtil.e("Beni", "getResourceDeclareStyleableIntArray: ", e);
		}
		return null;
	}
}
