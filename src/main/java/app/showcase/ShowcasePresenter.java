/*
 * Shows a tutorial overlay from the ShowcaseView library that points at a target view. The overlay
 * shows the step's text under a common tutorial title, and its replaced end button is moved to the
 * bottom-left corner. The hosting Activity also acts as the callback: once an overlay has finished
 * hiding, the step's id is passed to its onHidden.
 */
package app.showcase;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import app.res.LayoutRes;
import app.res.ResourceIds2;
import app.res.ThemeResources;

/**
 * Handles the showing and hiding of showcases.
 */
public class ShowcasePresenter {

  private final Activity activity;
  private final ShowcaseCallback listener;

  public ShowcasePresenter(Activity activity) {
    this.activity = activity;
    // The activity must implement ShowcaseCallback; otherwise this cast throws ClassCastException
    // when the presenter is constructed.
    listener = (ShowcaseCallback) activity;
  }

  /**
   * Moves the button to the bottom left.
   */
  private void moveButtonToBottomLeft(ShowcaseView view) {
    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

    float density = activity.getResources().getDisplayMetrics().density;
    // Converts 12 dp to pixels and truncates the result: a density of 1.5 gives 18 px and a
    // density of 2.0 gives 24 px.
    int twelveDp = Float.valueOf(12.0f * density).intValue();
    buttonParams.setMargins(twelveDp, twelveDp, twelveDp, twelveDp);
    view.setButtonPosition(buttonParams);
  }

  public void showTutorial(ViewTarget target, final ShowcaseStep step) {
    ShowcaseView showcaseView = new ShowcaseView.Builder(activity)
        .withNewStyleShowcase()
        .setTarget(target)
        .setContentTitle(activity.getString(ResourceIds2.tutorial))
        .setContentText(step.getText())
        .setStyle(ThemeResources.showcaseTheme)
        .setShowcaseEventListener(new OnShowcaseEventListener() {
          @Override
          public void onShowcaseViewHide(ShowcaseView showcaseView) {
          }

          @Override
          public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
            // Reported only once hiding has finished, not in onShowcaseViewHide; the id comes from
            // the step passed to this showTutorial call.
            listener.onHidden(step.getId());
          }

          @Override
          public void onShowcaseViewShow(ShowcaseView showcaseView) {
          }

          @Override
          public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

          }
        })
        .replaceEndButton(LayoutRes.showcaseButton)
        .build();

    // Placed after build() because setButtonPosition acts on the built ShowcaseView.
    moveButtonToBottomLeft(showcaseView);
  }

  public interface ShowcaseCallback {
    void onHidden(int id);
  }
}
