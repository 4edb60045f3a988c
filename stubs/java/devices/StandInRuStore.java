package devices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import ru.rustore.sdk.review.model.ReviewInfo;

/**
 * Stand-in for the RuStore app's in-app review service on the phone, which the review SDK's manager
 * (app.review's StoreReviewManager) asks: it hands out a review token, and a flow launched with a token it
 * handed out runs to its end (the user closes the review sheet). The flows finished are kept in order.
 */
public final class StandInRuStore {
    private static final List<ReviewInfo> issued = Collections.synchronizedList(new ArrayList<>());
    public static final List<ReviewInfo> finishedFlows = Collections.synchronizedList(new ArrayList<>());

    private StandInRuStore() { }

    public static ReviewInfo requestReviewFlow() {
        ReviewInfo info = new ReviewInfo();
        issued.add(info);
        return info;
    }

    public static void launchReviewFlow(ReviewInfo info) {
        if (!issued.remove(info)) throw new IllegalStateException("review token not handed out by the store");
        finishedFlows.add(info);
    }
}
