/*
 * Subclass of Glide's RequestBuilder whose chained calls hand back its own type, so a chain
 * started here stays a GlideRequestBuilder. Each override calls the superclass method and casts
 * the result. The overriding load(File) and load(String) route through loadFile and loadString,
 * and clone() goes through copy(). Download-only requests are built by asFile(), which retypes the
 * current builder to File and adds the download-only options.
 */
package in.fenravo.bpg;

import com.bumptech.glide.Glide;

import java.io.File;

public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

    @Override
    public GlideRequestBuilder<TranscodeType> load(File file) {
        return loadFile(file);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(String string) {
        return loadString(string);
    }

    /**
     * clone() hands back copy(), so copying yields a GlideRequestBuilder.
     */
    @Override
    public com.bumptech.glide.RequestBuilder clone() {
        return copy();
    }

    /**
     * Returning asFile() here keeps the download-only request a GlideRequestBuilder rather than a
     * plain RequestBuilder.
     */
    @Override
    protected com.bumptech.glide.RequestBuilder getDownloadOnlyRequest() {
        return asFile();
    }

    /**
     * Takes over the settings of another builder while giving it a new transcode class; asFile()
     * uses this to turn the current builder into a File builder.
     */
    @SuppressWarnings("unchecked")
    GlideRequestBuilder(Class<TranscodeType> transcodeClass, com.bumptech.glide.RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Starts a fresh builder tied to a request manager; GlideRequestManager.as() creates its
     * builders this way.
     */
    GlideRequestBuilder(Glide context, com.bumptech.glide.RequestManager requestManager,
                        Class<TranscodeType> transcodeClass) {
        super(context, requestManager, transcodeClass);
    }

    /**
     * Builds a File-typed builder from this one, then applies the download-only options.
     */
    protected GlideRequestBuilder<File> asFile() {
        return new GlideRequestBuilder<>(File.class, this)
                .apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * The casts in this and the following methods hold only while the superclass hands back this
     * builder or a copy made through clone().
     */
    public GlideRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.RequestOptions requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    public GlideRequestBuilder<TranscodeType> transition(com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    public GlideRequestBuilder<TranscodeType> listener(
            com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {

        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> loadString(String model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> loadFile(File file) {
        return (GlideRequestBuilder<TranscodeType>) super.load(file);
    }

    /**
     * Must call super.clone(). The clone() override above routes back here, so calling it would
     * recurse without end.
     */
    @SuppressWarnings("unchecked") // unchecked cast to TranscodeType
    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
