/*
 * Runs the fakebook loads. Each load method shows the view's loading state, subscribes to the
 * matching data-source Observable on the Android main thread and forwards the result to the view.
 * It reports success or failure through showLoadState. The view and data source come in through
 * addListener and addTask, and both must be attached before any load, since the load methods use
 * them without a null check at the start. clearCallbacks drops only the view. Each callback checks
 * view for null, so results that arrive after that are discarded.
 */
package in.fenravo.ui.fakebook;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.data.network.entity.FontInfo;
import in.fenravo.data.network.entity.ImageTemplate;
import in.fenravo.data.network.entity.TemplateLabel;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.fakebook.FakebookContract.FakebookDataSource;
import in.fenravo.ui.fakebook.FakebookContract.FakebookPresenter;
import in.fenravo.ui.fakebook.FakebookContract.FakebookView;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class FakebookPresenterImpl implements FakebookPresenter {

    private FakebookView view;
    private FakebookDataSource dataSource;

    @Override
    public void addListener(LifecycleListener listener) {
        // A listener that is not a FakebookView is ignored, and the current view is kept.
        if (listener instanceof FakebookView) {
            this.view = (FakebookView) listener;
        }
    }

    @Override
    public void addTask(Task task) {
        // A task that is not a FakebookDataSource is ignored, and the current data source is kept.
        if (task instanceof FakebookDataSource) {
            dataSource = (FakebookDataSource) task;
        }
    }

    @Override
    public void clearCallbacks() {
        // dataSource is kept, so a new view can be attached with addListener without adding the
        // task again.
        view = null;
    }

    @Override
    public void loadFakeCardList() {
        view.showLoading();
        dataSource.fetchFakeCardList(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TemplateLabel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // The failure is reported only to a view that is still attached; the
                        // exception itself is not logged.
                        if (view != null) {
                            view.showLoadState(false);
                        }

                    }

                    @Override
                    public void onNext(List<TemplateLabel> labels) {
                        deliverCards(labels);
                    }

                    private void deliverCards(List<TemplateLabel> labels) {
                        if (view != null) {
                            // An empty list is not shown but still counts as success, so
                            // showLoadState(true) is called. A null list shows nothing and gives
                            // showLoadState(false).
                            if (labels != null && labels.size() > 0) {
                                view.showFakeCardList(labels);
                            }
                            view.showLoadState(labels != null);
                        }
                    }
                });

    }

    @Override
    public void loadFakeCard(int labelId, int isCustom) {
        view.showLoading();
        dataSource.fetchFakeCard(labelId, isCustom)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TemplateLabel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.showLoadState(false);
                        }
                    }

                    @Override
                    public void onNext(TemplateLabel label) {
                        deliverFakeCard(label);
                    }

                    private void deliverFakeCard(TemplateLabel label) {
                        if (view != null) {
                            // A null label is reported as a failed load rather than being passed
                            // to the view.
                            if (label != null) {
                                view.showFakeCard(label);
                            }
                            view.showLoadState(label != null);
                        }
                    }
                });
    }

    @Override
    public void loadTempletDetail(int templetId) {

        view.showLoading();
        dataSource.fetchTempletDetail(templetId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ImageTemplate>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.showLoadState(false);
                        }
                    }

                    @Override
                    public void onNext(ImageTemplate labels) {
                        deliverTempletDetail(labels);
                    }

                    private void deliverTempletDetail(ImageTemplate label) {
                        if (view != null) {
                            // A null template is reported as a failed load, and showTempletDetail
                            // is skipped.
                            if (label != null) {
                                view.showTempletDetail(label);
                            }
                            view.showLoadState(label != null);
                        }
                    }
                });
    }

    @Override
    public void loadFonts() {
        // Unlike the other loads this shows no loading state, and errors are dropped, so the view
        // is left unchanged. A null list is still handed to showFonts.
        dataSource.fetchFonts()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FontInfo>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<FontInfo> fontInfos) {
                        deliverFonts(fontInfos);
                    }

                    private void deliverFonts(List<FontInfo> fontInfos) {
                        // Fonts are delivered only to an attached view, with no load state
                        // reported either way.
                        if (view != null) {
                            view.showFonts(fontInfos);
                        }
                    }
                });
    }

    @Override
    public void postUserAction(int labelId, int eventType) {
        // Unlike the loads, this first asks the view whether it is ready and sends nothing if it
        // is not. view is not null-checked, so it must still be attached.
        if (view.isReady()) {
            int uid = SocialManager2.getInstance().getAccountId();
            // The result never reaches the view. Only the response status is logged on success,
            // and the throwable on error.
            App.getInstance().getDataStore().postUserAction(uid, labelId, eventType)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> Logger.d((Object) ("postUserAction: " + response.getStatus())), throwable -> Logger.e(throwable, ""));
        }
    }
}
