/*
 * Serves the fakebook data as a process-wide singleton. Each request is forwarded to the app's
 * data store along with the current account id from SocialManager2. Both card fetches pass their
 * results through TemplateLabel.filterValidTemplates, so views get only what that filter keeps.
 * Template details and fonts are returned as the data store gives them.
 */
package in.fenravo.ui.fakebook;

import in.fenravo.App;
import in.fenravo.data.network.entity.FontInfo;
import in.fenravo.data.network.entity.ImageTemplate;
import in.fenravo.data.network.entity.TemplateLabel;
import in.fenravo.social.SocialManager2;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class FakebookDataSourceImpl implements FakebookContract.FakebookDataSource {

    private static FakebookDataSourceImpl instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized FakebookDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new FakebookDataSourceImpl();
        }
        return instance;
    }

    private FakebookDataSourceImpl() {

    }

    /**
     * Does nothing; all requests go through the fetch methods.
     */
    @Override
    public void execute() {

    }


    @Override
    public Observable<List<TemplateLabel>> fetchFakeCardList(int topN) {
        // The account id is read when this method is called, not when the returned Observable is
        // subscribed.
        return App.getInstance().getDataStore().getFakeCardList(SocialManager2.getInstance().getAccountId(), topN)
                .map(new Func1<List<TemplateLabel>, List<TemplateLabel>>() {
                    @Override
                    public List<TemplateLabel> call(List<TemplateLabel> labels) {
                        // Builds a new list rather than editing the one received. For example,
                        // three labels where the filter returns null for one give a list of two,
                        // and an empty input gives an empty list.
                        List<TemplateLabel> labels1 = new ArrayList<>();
                        for (TemplateLabel label : labels) {
                            label = TemplateLabel.filterValidTemplates(label);
                            if (label != null) {
                                labels1.add(label);
                            }
                        }
                        return labels1;
                    }
                });
    }

    @Override
    public Observable<TemplateLabel> fetchFakeCard(int labelId, int isCustom) {
        return App.getInstance().getDataStore().getFakeCard(SocialManager2.getInstance().getAccountId(), labelId, isCustom)
                .map(new Func1<TemplateLabel, TemplateLabel>() {
                    @Override
                    public TemplateLabel call(TemplateLabel label) {
                        // Unlike the list fetch, a null result from the filter is emitted as is;
                        // FakebookPresenterImpl reports it as a failed load.
                        return TemplateLabel.filterValidTemplates(label);
                    }
                });
    }

    @Override
    public Observable<ImageTemplate> fetchTempletDetail(int templetId) {
        return App.getInstance().getDataStore().getTempletDetail(SocialManager2.getInstance().getAccountId(), templetId);
    }

    @Override
    public Observable<List<FontInfo>> fetchFonts() {
        return App.getInstance().getDataStore().getCategories(SocialManager2.getInstance().getAccountId());
    }
}
