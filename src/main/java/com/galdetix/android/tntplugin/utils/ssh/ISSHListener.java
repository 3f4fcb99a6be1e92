/*
 * Callback contract between the SSH board tasks and their caller. Most board operations report a
 * Started event before they begin and a Finished event carrying the resulting value. Connection
 * problems and script failures have their own methods, and there are methods for raw read results.
 */
package com.galdetix.android.tntplugin.utils.ssh;

import com.galdetix.android.tntplugin.objects.TNTConfs;

public interface ISSHListener {
    void onGetNetworkIpValue(String result);

    void onGetNetmaskValue(String result);

    void onGetAuthoritativeDHCPValue(String result);

    void onGetLTEValue(boolean status);

    void onCheckCurrentTNTConfsStarted();

    void onCheckCurrentTNTConfsFinished(TNTConfs currentTNTConfs);

    void onConnectionIssue();

    void onCommitValuesStarted(String type);

    void onParseStringArray(String type, String[] response);

    void onCheckConnectionStarted();

    void onCheckConnectionFinished(String result);

    void onScriptFail(String script, String message);

    void onChangeLTEStarted();

    /**
     * As RunChangeLTEModeTask reports it, status is the LTE state left on the board: true after a
     * successful enable or a failed disable, and false otherwise.
     */
    void onChangeLTEFinished(boolean status);

    void onChangeNetworkIpAddressStarted();

    void onChangeNetworkIpAddressFinished(String ipAddress);

    void onChangeNetmaskStarted();

    void onChangeNetmaskFinished(String netmask);

    void onChangeAuthoritativeDHCPStarted();

    void onChangeAuthoritativeDHCPFinished(String authDHCP);
}
