// Stand-in for androidx.databinding.DataBindingUtil from androidx.databinding:databinding-runtime,
// which no Maven repository here serves. Only setContentView, which the app calls: the activity's
// content is set from the layout and bound by the generated mapper.
package androidx.databinding;

import android.app.Activity;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();

    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return (T) sMapper.getDataBinder(null, contentView.getChildAt(0), layoutId);
    }
}
