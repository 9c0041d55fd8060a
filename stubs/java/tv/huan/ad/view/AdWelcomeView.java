// Stand-in for the Huan ad SDK (tv.huan.ad): the view that shows the start-up (splash) ad. The
// stand-in serves no ads, so the view stays empty.
package tv.huan.ad.view;

import android.content.Context;
import android.view.View;

public class AdWelcomeView extends View {

    public AdWelcomeView(Context context) {
        super(context);
    }
}
