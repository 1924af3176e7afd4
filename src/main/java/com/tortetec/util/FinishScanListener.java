package com.tortetec.util;

import java.util.List;

/**
 * Receives the addresses that answered a scan of the hotspot's clients.
 */
public interface FinishScanListener {
    void onFinishScan(List<String> reachable);
}
