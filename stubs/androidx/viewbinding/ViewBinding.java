// Stand-in for androidx.databinding:viewbinding (not served in this build): the interface that
// the given binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
