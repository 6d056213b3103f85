/*
 * UC channel entry activity that adds nothing to the shared installer activity.
 */
package com.pelbetro.qiaojianghu_uc;

public class InstallerActivity extends com.pelbetro.qiaojianghu.InstallerActivity {

}
