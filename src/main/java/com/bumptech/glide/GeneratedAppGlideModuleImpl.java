package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import in.fenravo.bpg.BpgGlideModule;
import in.fenravo.bpg.GlideRequestManager;

/**
 * The class Glide's annotation processor writes for the app's module: Glide looks it up by this
 * name when it starts. The build runs no annotation processing, so it is kept here by hand. It
 * registers the OkHttp library module, then {@link BpgGlideModule}, and has Glide hand out
 * {@link GlideRequestManager}s, which {@link in.fenravo.bpg.BpgGlide#getGlideRequests} expects.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final BpgGlideModule appGlideModule = new BpgGlideModule();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        new OkHttpLibraryGlideModule().registerComponents(context, glide, registry);
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode) {
                return new GlideRequestManager(glide, lifecycle, treeNode);
            }
        };
    }
}
