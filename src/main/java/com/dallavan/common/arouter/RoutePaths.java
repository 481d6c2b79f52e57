/*
 * Two index-aligned lists of eighteen ARouter path strings, exposed as public constants so that an
 * entry is addressed by its index.
 */
package com.dallavan.common.arouter;

import java.util.Arrays;
import java.util.List;

public class RoutePaths {
    /**
     * Arrays.asList gives a fixed-size list backed by an array: add and remove throw
     * UnsupportedOperationException, but set still replaces elements, so final on the field does
     * not make the contents unchangeable. Reordering or inserting an entry here shifts every later
     * index relative to legacyMenuRoutes.
     */
    public static final List<String> menuRoutes = Arrays.asList(
            "/appoint/AppointNoticeActivity",
            "/cloud/CloudHomeActivity",
            "/report/ReportHomeActivity",
            "/inventory/InventoryHomeActivity",
            "/prepay/PrepayHomeActivity",
            "/intelligent/IntelligentPatientInfoActivity",
            "/sign/SignHomeActivity",
            "/queue/TwoTabQueueActivity",
            "/pay/PayHomeActivity",
            "/mzfy/MzfyHomeActivity",
            "/hosp/HospIntroduceActivity",
            "/common/WebActivity",
            "",
            "",
            "/family/MyFamilyListActivity",
            "/appoint/AppointRecordActivity",
            "/recharge/AccountQueryActivity",
            "/account/AccountSettingActivity"
    );
    /** 与 menuRoutes 相同，仅最后一项不同 */
    public static final List<String> legacyMenuRoutes = Arrays.asList(
            "/appoint/AppointNoticeActivity",
            "/cloud/CloudHomeActivity",
            "/report/ReportHomeActivity",
            "/inventory/InventoryHomeActivity",
            "/prepay/PrepayHomeActivity",
            "/intelligent/IntelligentPatientInfoActivity",
            "/sign/SignHomeActivity",
            "/queue/TwoTabQueueActivity",
            "/pay/PayHomeActivity",
            "/mzfy/MzfyHomeActivity",
            "/hosp/HospIntroduceActivity",
            "/common/WebActivity",
            "",
            "",
            "/family/MyFamilyListActivity",
            "/appoint/AppointRecordActivity",
            "/recharge/AccountQueryActivity",
            "/family/CertificateActivity"
    );
}
