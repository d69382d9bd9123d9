/*
 * Groups the three roles behind the template-card screens. A view displays results, a presenter
 * loads data and forwards it, and a data source returns each request as an RxJava Observable. The
 * presenter is joined to a view through CallbackHost and to a data source through Task. When each
 * Observable delivers, the presenter calls the matching show method.
 */
package in.fenravo.ui.fakebook;

import in.fenravo.base.CallbackHost;
import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.data.network.entity.FontInfo;
import in.fenravo.data.network.entity.ImageTemplate;
import in.fenravo.data.network.entity.TemplateLabel;

import java.util.List;

import rx.Observable;

public class FakebookContract {

    public interface FakebookView extends LifecycleListener {
        void showNetworkUnavailable();

        void showFakeCardList(List<TemplateLabel> labels);

        void showFakeCard(TemplateLabel label);

        void showTempletDetail(ImageTemplate template);

        void showFonts(List<FontInfo> fonts);

        /**
         * FakebookPresenterImpl passes false when a load fails or delivers null, and true
         * otherwise.
         */
        void showLoadState(boolean isSuccess);

        void showLoading();
    }

    public interface FakebookPresenter extends CallbackHost {

        void loadFakeCard(int labelId, int isCustom);

        void loadFakeCardList();

        void postUserAction(int labelId, int action);

        void loadTempletDetail(int templetId);

        void loadFonts();

    }

    public interface FakebookDataSource extends Task {

        Observable<List<TemplateLabel>> fetchFakeCardList(int topN);

        Observable<TemplateLabel> fetchFakeCard(int labelId, int isCustom);

        Observable<List<FontInfo>> fetchFonts();

        Observable<ImageTemplate> fetchTempletDetail(int templetId);
    }
}
