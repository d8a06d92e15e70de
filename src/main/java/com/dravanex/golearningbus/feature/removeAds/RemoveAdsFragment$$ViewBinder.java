/*
 * Wires a RemoveAdsFragment to its layout and resources, and undoes that wiring. bind takes the
 * Resources and Theme from the source's context and passes them to InnerUnbinder. Its constructor
 * first lets the parent binder bind its own fields, then looks up nine views into fragment fields
 * and three more only for clicks, attaches four click listeners, and loads two drawables and
 * eleven strings. The four clickable views are held in the unbinder so unbind can detach their
 * listeners, which it does after the parent's unbind and after clearing the fragment's view
 * fields; the loaded strings and drawables stay on the fragment.
 */
package com.dravanex.golearningbus.feature.removeAds;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.dravanex.golearningbus.R;
import com.dravanex.golearningbus.view.LoadDataFragment$$ViewBinder;

public class RemoveAdsFragment$$ViewBinder<T extends RemoveAdsFragment> extends LoadDataFragment$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Resources and theme are read once here, so the constructor can resolve themed drawables and
    // strings without looking up the context again.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    return new InnerUnbinder<>(target, finder, source, res, theme);
  }

  protected static class InnerUnbinder<T extends RemoveAdsFragment> extends LoadDataFragment$$ViewBinder.InnerUnbinder<T> {
    /**
     * Each clickable view is remembered here, whether or not the fragment has a field for it,
     * because unbind has to reach it again to remove the listener.
     */
    private View shareAppView;
    private View restorePurchaseLayoutView;
    private View rateThisAppView;
    private View emailUsLayoutView;

    protected InnerUnbinder(final T target, Finder finder, Object source, Resources res, Resources.Theme theme) {
      // The parent binds its fields first, so a lookup failure there stops binding before any
      // field of this class is set.
      super(target, finder, source);

      View view;
      // Each required lookup fails with an error quoting the given description when the id is
      // absent from the bound layout or the view is not of the requested class.
      target.mAdView = finder.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
      target.mBuildVersionNameView = finder.findRequiredViewAsType(source, R.id.build_number_value, "field 'mBuildVersionNameView'", AppCompatTextView.class);
      target.mProfileSetting = finder.findRequiredViewAsType(source, R.id.profile_setting, "field 'mProfileSetting'", RelativeLayout.class);
      target.mProfileChangePAssword = finder.findRequiredViewAsType(source, R.id.profile_change_password, "field 'mProfileChangePAssword'", RelativeLayout.class);
      // One lookup serves both the field and the click method, so the description names both;
      // castView then types the same view for the field.
      view = finder.findRequiredView(source, R.id.restore_purchase_app_layout, "field 'mRestorePurchaseLayout' and method 'installTheAppButton'");
      target.mRestorePurchaseLayout = finder.castView(view, R.id.restore_purchase_app_layout, "field 'mRestorePurchaseLayout'");
      restorePurchaseLayoutView = view;
      // The debouncing listener filters rapid repeat taps before the fragment's handler runs; the
      // share, email and rate views below follow the same pattern.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.installTheAppButton();
        }
      });
      target.mShareProgressView = finder.findRequiredViewAsType(source, R.id.share_progress_logout, "field 'mShareProgressView'", RelativeLayout.class);
      target.mLogoutText = finder.findRequiredViewAsType(source, R.id.logout_text, "field 'mLogoutText'", AppCompatTextView.class);
      target.mRestoreText = finder.findRequiredViewAsType(source, R.id.restore_this_apptext, "field 'mRestoreText'", AppCompatTextView.class);
      target.mRestoreImageView = finder.findRequiredViewAsType(source, R.id.restore_purchase_this_app_icon_view, "field 'mRestoreImageView'", AppCompatImageView.class);
      // The fragment has no field for this view; it is kept only in shareAppView so unbind can
      // detach its listener.
      view = finder.findRequiredView(source, R.id.share_app, "method 'shareAppWithFriends'");
      shareAppView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.shareAppWithFriends();
        }
      });
      view = finder.findRequiredView(source, R.id.email_us_layout, "method 'emailUsLayout'");
      emailUsLayoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.emailUsLayout();
        }
      });
      view = finder.findRequiredView(source, R.id.rate_this_app_layout, "method 'rateThisApp'");
      rateThisAppView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.rateThisApp();
        }
      });
      // Drawables go through the theme captured in bind, while the strings are copies taken now,
      // so they reflect only the configuration at bind time.
      target.mRemoveAdIcon = Utils.getDrawable(res, theme, R.drawable.ic_removead);
      target.mRestoreIcon = Utils.getDrawable(res, theme, R.drawable.restore_icon);
      target.mRemoveAdsText = res.getString(R.string.remove_ads_text);
      target.mRemoveAds = res.getString(R.string.remove_ads);
      target.mRestorePurchase = res.getString(R.string.restore_purchase);
      target.mAlReadyPurchased = res.getString(R.string.already_purchased);
      target.mSomeThingWentWrong = res.getString(R.string.something__went_wrong);
      target.mNetworkMessage = res.getString(R.string.network_message);
      target.mEmailAddress = res.getString(R.string.email_address);
      target.mEmailFeedbackFor = res.getString(R.string.email_us_feedback_for);
      target.mAppName = res.getString(R.string.app_name);
      target.mApplicationOnAndroid = res.getString(R.string.email_us_application_android);
      target.mSignInSignUpLabel = res.getString(R.string.sign_in_sign_up_text);
    }

    @Override
    public void unbind() {
      // The target is read into a local before super.unbind, so the clearing below still reaches
      // the same fragment whatever the parent does with its own reference.
      T target = this.target;

      super.unbind();

      // Only view references are cleared; the fragment's null check on mAdView in setUpBannerImage
      // depends on this. Each bind should be paired with one unbind, because the clickable-view
      // fields are null after this runs.
      target.mAdView = null;
      target.mBuildVersionNameView = null;
      target.mProfileSetting = null;
      target.mProfileChangePAssword = null;
      target.mRestorePurchaseLayout = null;
      target.mShareProgressView = null;
      target.mLogoutText = null;
      target.mRestoreText = null;
      target.mRestoreImageView = null;

      // Listeners are removed because each one holds the target, and a view that outlives the
      // unbind would otherwise keep the fragment reachable and could still call its handlers.
      restorePurchaseLayoutView.setOnClickListener(null);
      restorePurchaseLayoutView = null;
      shareAppView.setOnClickListener(null);
      shareAppView = null;
      emailUsLayoutView.setOnClickListener(null);
      emailUsLayoutView = null;
      rateThisAppView.setOnClickListener(null);
      rateThisAppView = null;
    }
  }
}
