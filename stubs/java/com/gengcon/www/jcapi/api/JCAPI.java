// Stand-in for com.gengcon.www.jcapi.api.JCAPI, the JingChen label-printer SDK (a vendor download,
// not on Maven Central; the printer is a Bluetooth device). It keeps the connection state and
// records the QR texts of the last committed print job instead of printing.
package com.gengcon.www.jcapi.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class JCAPI {
    /**
     * 单例，PrintHandler 关闭时通过反射置空
     */
    private static JCAPI api;

    private final CallBack callBack;
    private boolean connected = false;
    private List<String> jobQrCodes = new ArrayList<>();
    private List<String> printedQrCodes = new ArrayList<>();

    private JCAPI(CallBack callBack) {
        this.callBack = callBack;
    }

    public static synchronized JCAPI getInstance(Context context, CallBack callBack) {
        if (api == null) {
            api = new JCAPI(callBack);
        }
        return api;
    }

    public boolean openPrinterByAddress(String address) {
        connected = true;
        callBack.onConnectSuccess();
        return true;
    }

    public void close() {
        if (connected) {
            connected = false;
            callBack.disConnect();
        }
    }

    public void startJob(double width, double height, int orientation, int paperType) {
        jobQrCodes = new ArrayList<>();
    }

    public void startPage() {
    }

    public void drawQrCode(String text, double x, double y, double size, int rotate) {
        jobQrCodes.add(text);
    }

    public void endPage() {
    }

    public boolean commitJob(int copies) {
        if (!connected) {
            return false;
        }
        printedQrCodes = jobQrCodes;
        return true;
    }

    public void endJob() {
    }

    /**
     * 最近一次提交成功的打印任务中的二维码内容
     */
    public List<String> getPrintedQrCodes() {
        return printedQrCodes;
    }

    public interface CallBack {
        void onAbnormalResponse(int code);

        void onConnectSuccess();

        void onConnectFail();

        void electricityChange(int power);

        void disConnect();
    }
}
