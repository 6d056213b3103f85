/*
 * Mi channel entry activity that inherits all of its behaviour from the shared installer activity.
 */
package com.pelbetro.qiaojianghu_mi;

public class InstallerActivity extends com.pelbetro.qiaojianghu.InstallerActivity 
{

}
