// Stand-in for rxhttp.wrapper.param.RxHttpFormParam of the RxHttp library (not on Maven Central):
// a POST with a form-urlencoded body, or a multipart body once a file was added.
package rxhttp.wrapper.param;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.functions.Consumer;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import rxhttp.wrapper.entity.Progress;

public class RxHttpFormParam extends RxHttp {
    private final List<String> fileKeys = new ArrayList<>();
    private final List<File> files = new ArrayList<>();
    private Consumer<Progress> progressConsumer;

    RxHttpFormParam(String url) {
        super(url);
    }

    public RxHttpFormParam add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public RxHttpFormParam addFile(String key, File file) {
        fileKeys.add(key);
        files.add(file);
        return this;
    }

    /**
     * 每个文件一个 part，共用同一个 key
     */
    public RxHttpFormParam addFile(String key, List<File> fileList) {
        for (File file : fileList) {
            addFile(key, file);
        }
        return this;
    }

    /**
     * 上传进度回调（在 io 线程）
     */
    public RxHttpFormParam upload(Consumer<Progress> progressConsumer) {
        this.progressConsumer = progressConsumer;
        return this;
    }

    @Override
    RequestBody body() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
            body = builder.build();
        } else {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                // Every file part here is typed application/octet-stream, whereas RxHttp picks a
                // part's media type from its file name and falls back to octet-stream only when
                // the name gives none.
                builder.addFormDataPart(fileKeys.get(i), file.getName(),
                        RequestBody.create(file, MediaType.get("application/octet-stream")));
            }
            body = builder.build();
        }
        return progressConsumer == null ? body : new ProgressRequestBody(body, progressConsumer);
    }

    /**
     * 统计已写出字节数的请求体
     */
    private static final class ProgressRequestBody extends RequestBody {
        private final RequestBody body;
        private final Consumer<Progress> progressConsumer;

        ProgressRequestBody(RequestBody body, Consumer<Progress> progressConsumer) {
            this.body = body;
            this.progressConsumer = progressConsumer;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long totalSize = contentLength();
            BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                private long currentSize;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    currentSize += byteCount;
                    report(progressConsumer, currentSize, totalSize);
                }
            });
            body.writeTo(countingSink);
            countingSink.flush();
        }
    }
}
