package in.fenravo.ui.contribute;

import in.fenravo.data.network.entity.ServerResponse;

import okhttp3.MultipartBody;

import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface FileUploadApi {
    /**
     * Multipart POST where fenravoType is sent as its own part next to the file part.
     */
    @Multipart
    @Headers("Accept: application/json")
    @POST("content/fileUpload")
    Observable<ServerResponse<UploadFileInfo>> uploadFile(@Part("fenravoType") Integer fenravoType, @Part MultipartBody.Part part);
}
