/*
 * Reconnect callback for HiAIOcrManager: it copies the service state into owner.ocrReady and
 * releases the waiting caller's latch on connect, while a disconnect only clears the flag and
 * leaves the caller to time out.
 */
package app.capture;

import app.vision.common.OcrServiceListener;

import com.huawei.utils.PcUtils;

import java.util.concurrent.CountDownLatch;

class OcrConnectionListener implements OcrServiceListener {
    final HiAIOcrManager owner;
    final CountDownLatch latch;

    OcrConnectionListener(HiAIOcrManager owner, CountDownLatch latch) {
        this.owner = owner;
        this.latch = latch;
    }

    @Override
    public void onConnected() {
        PcUtils.logInfo("HiAIOcrManager", "reconnectOcrService onServiceConnect");
        owner.ocrReady = true;
        latch.countDown();
    }

    @Override
    public void onDisconnected() {
        PcUtils.logInfo("HiAIOcrManager", "reconnectOcrService onServiceDisconnect");
        owner.ocrReady = false;
    }
}
