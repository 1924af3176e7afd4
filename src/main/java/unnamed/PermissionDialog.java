package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;

/**
 * 权限弹框
 */
public abstract class PermissionDialog extends Dialog {
    /**
     * Subclasses supply the permission list plus the content and button views; the constructors
     * only pass their arguments on to Dialog.
     */
    public PermissionDialog(Context context) {
        super(context);
    }

    /**
     * A themeResId of 0 selects the default dialog theme.
     */
    public PermissionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public PermissionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 获取权限列表
     *
     * @return 权限列表
     */
    public abstract List<String> getPermissionList();

    /**
     * create content view
     *
     * @return view of content
     */
    public abstract View createContentView();

    /**
     * create button view
     *
     * @return view of button
     */
    public abstract View createButtonView();
}
