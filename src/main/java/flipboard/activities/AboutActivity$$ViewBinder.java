/*
 * Connects AboutActivity to its layout. Five required text views are looked up by id, cast and
 * stored in the activity's fields. The logo view gets a debounced click listener that calls
 * openLicenses. The returned InnerUnbinder keeps the target and the logo view, so unbind can later
 * clear those fields and detach the listener.
 */
package flipboard.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.app.R;

public class AboutActivity$$ViewBinder<T extends flipboard.activities.AboutActivity>
        implements ViewBinder<T> {
    @Override public final Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder unbinder = new InnerUnbinder<>(target);
        View view;
        // findRequiredView throws if the id is absent from the source; the quoted description
        // names the member being bound in that error.
        view = finder.findRequiredView(source, R.id.about_version, "field 'flipboardVersion'");
        target.flipboardVersion = finder.castView(view, R.id.about_version, "field 'flipboardVersion'");
        view = finder.findRequiredView(source, R.id.about_copyright, "field 'flipboardCopyright'");
        target.flipboardCopyright = finder.castView(view, R.id.about_copyright, "field 'flipboardCopyright'");
        view = finder.findRequiredView(source, R.id.about_build_date, "field 'buildDate'");
        target.buildDate = finder.castView(view, R.id.about_build_date, "field 'buildDate'");
        view = finder.findRequiredView(source, R.id.about_udid, "field 'udid'");
        target.udid = finder.castView(view, R.id.about_udid, "field 'udid'");
        view = finder.findRequiredView(source, R.id.about_user_id, "field 'userId'");
        target.userId = finder.castView(view, R.id.about_user_id, "field 'userId'");
        view = finder.findRequiredView(source, R.id.about_logo, "method 'onClickFlipboardLogo'");
        // The activity has no field for the logo view, so the unbinder holds it in order to remove
        // the listener later.
        unbinder.flipboardLogo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.openLicenses(view);
            }
        });
        return unbinder;
    }

    protected static class InnerUnbinder<T extends flipboard.activities.AboutActivity>
            implements Unbinder {
        private T target;

        View flipboardLogo;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A null target means unbind has already run, so a second call fails here instead of
            // dereferencing views that were already cleared.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.flipboardVersion = target.flipboardCopyright = target.buildDate = target.udid = target.userId = null;
            flipboardLogo.setOnClickListener(null);
            flipboardLogo = null;
            target = null;
        }
    }
}
