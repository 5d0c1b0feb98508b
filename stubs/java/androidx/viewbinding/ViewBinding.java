// Replacement (stand-in) for androidx.databinding:viewbinding's ViewBinding, which is not served here.
package androidx.viewbinding;

import android.view.View;

/** Stand-in for androidx.databinding:viewbinding (not available as an AAR from the registry);
 *  permissionx's generated *Binding classes implement it. */
public interface ViewBinding {
    View getRoot();
}
