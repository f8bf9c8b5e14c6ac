// Stand-in for jp.co.nobot.libAdMaker.libAdMaker, the AdMaker ad SDK's view (not to be had):
// a view that shows no ad.
package jp.co.nobot.libAdMaker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class libAdMaker extends View {
    public String siteId;
    public String zoneId;

    public libAdMaker(Context context) {
        super(context);
    }

    public libAdMaker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // no ad to show: takes no height
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void setUrl(String url) {
    }

    public void startView() {
    }

    public void start() {
    }

    public void stop() {
    }

    public void destroy() {
    }
}
