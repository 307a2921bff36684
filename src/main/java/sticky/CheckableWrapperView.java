/*
 * Makes the wrapper Checkable by casting the inherited field a to Checkable and forwarding
 * isChecked and setChecked to it. toggle flips the state through those two methods, so a must
 * implement Checkable or a ClassCastException is thrown.
 */
package sticky;

import android.content.Context;
import android.widget.Checkable;

import se.emilsjolander.stickylistheaders.WrapperView;

public class CheckableWrapperView extends WrapperView implements Checkable {

    public CheckableWrapperView(final Context context) {
        super(context);
    }

    @Override
    public boolean isChecked() {
        return ((Checkable) a).isChecked();
    }

    @Override
    public void setChecked(final boolean checked) {
        ((Checkable) a).setChecked(checked);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

}
