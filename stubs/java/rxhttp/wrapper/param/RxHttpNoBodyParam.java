// Stand-in for rxhttp.wrapper.param.RxHttpNoBodyParam of the RxHttp library (not on Maven Central):
// a GET request whose params go into the query string; it can also download the body to a file.
package rxhttp.wrapper.param;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;
import okhttp3.Response;
import rxhttp.wrapper.entity.Progress;

public class RxHttpNoBodyParam extends RxHttp {

    RxHttpNoBodyParam(String url) {
        super(url);
    }

    public RxHttpNoBodyParam add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    @Override
    HttpUrl httpUrl() {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build();
    }

    @Override
    RequestBody body() {
        return null;
    }

    /**
     * 在 io 线程下载到 destPath，完成后发射 destPath
     */
    public Observable<String> asDownload(String destPath, Consumer<Progress> progressConsumer) {
        return Observable.fromCallable(() -> {
            try (Response response = execute(); OutputStream out = new FileOutputStream(destPath)) {
                long totalSize = response.body().contentLength();
                InputStream in = response.body().byteStream();
                byte[] buffer = new byte[8192];
                long currentSize = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    currentSize += read;
                    report(progressConsumer, currentSize, totalSize);
                }
            }
            return destPath;
        }).subscribeOn(Schedulers.io());
    }
}
