/*
 * Records network-connectivity changes as OFF/ON event rows in the app database. Each connectivity
 * broadcast is mapped to Wi-Fi, mobile or no connection. The latest stored Wi-Fi and mobile events
 * are then read, and only the transitions needed to match the new state are written, closing the
 * other network before opening the current one. The stored events act as shared state between
 * successive broadcasts, and a network already recorded as ON is not written again.
 */
package il.co.calrivia.actograph.broadcast_receivers

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import il.co.calrivia.actograph.IFeelApplication
import il.co.calrivia.actograph.data_base.entities.Events
import il.co.calrivia.actograph.enums.EventTypeEnum
import il.co.calrivia.actograph.enums.ModeTypeEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class ConnectivityReceiver : BaseReceiver() {

    /**
     * Uses the application object rather than the received context for the system service lookup.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        val ctx = IFeelApplication.getApp()
        saveEvent(getConnectivityName(ctx))
    }

    /**
     * Only Wi-Fi and mobile types are told apart; any other active network type maps to
     * NO_NETWORK_CONNECTION, the same as having no active network.
     */
    private fun getConnectivityName(context: Context): EventTypeEnum {
        val cm: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo: NetworkInfo? = cm.activeNetworkInfo
        if (null != netInfo) {
            if (netInfo.type == ConnectivityManager.TYPE_WIFI) {
                return EventTypeEnum.WIFI_DEVICE
            }
            if (netInfo.type == ConnectivityManager.TYPE_MOBILE) {
                return EventTypeEnum.MOBILE_NETWORK_DEVICE
            }
        }
        return EventTypeEnum.NO_NETWORK_CONNECTION
    }

    /**
     * Compares each network's last stored mode with ModeTypeEnum.ON by ordinal; a missing last
     * event has a null mode and counts as not ON.
     */
    private fun saveEvent(type: EventTypeEnum) {
        // Runs on the IO dispatcher while onReceive waits, so broadcasts that arrive in quick
        // succession read the last events only after the earlier one's rows are written.
        runBlocking(Dispatchers.IO) {

                val wifiLastEvent: Events? =
                    IFeelApplication.getApp().databaseManager.getLastEventByType(
                        EventTypeEnum.WIFI_DEVICE
                    )
                val mobileNetworkLastEvent: Events? =
                    IFeelApplication.getApp().databaseManager.getLastEventByType(
                        EventTypeEnum.MOBILE_NETWORK_DEVICE
                    )

                when (type) {
                    EventTypeEnum.WIFI_DEVICE -> {
                        // For example, with Wi-Fi last OFF and mobile last ON, onType is
                        // WIFI_DEVICE and offType is MOBILE_NETWORK_DEVICE, so mobile OFF is
                        // written and then Wi-Fi ON; if Wi-Fi was already ON, onType is null and
                        // no Wi-Fi row is added.
                        swapNetworkState(
                            if (wifiLastEvent?.mode == ModeTypeEnum.ON.ordinal) {
                                null
                            } else {
                                EventTypeEnum.WIFI_DEVICE
                            },
                            if (mobileNetworkLastEvent?.mode == ModeTypeEnum.ON.ordinal) {
                                EventTypeEnum.MOBILE_NETWORK_DEVICE
                            } else {
                                null
                            }
                        )
                    }

                    EventTypeEnum.MOBILE_NETWORK_DEVICE -> {
                        swapNetworkState(
                            if (mobileNetworkLastEvent?.mode == ModeTypeEnum.ON.ordinal) {
                                null
                            } else {
                                EventTypeEnum.MOBILE_NETWORK_DEVICE
                            },
                            if (wifiLastEvent?.mode == ModeTypeEnum.ON.ordinal) {
                                EventTypeEnum.WIFI_DEVICE
                            } else {
                                null
                            }
                        )
                    }
                    // Closes whichever networks are recorded as ON; nothing is written when
                    // neither is.
                    EventTypeEnum.NO_NETWORK_CONNECTION -> {

                        if (wifiLastEvent?.mode == ModeTypeEnum.ON.ordinal) {
                            saveEvent(EventTypeEnum.WIFI_DEVICE, ModeTypeEnum.OFF)
                        }

                        if (mobileNetworkLastEvent?.mode == ModeTypeEnum.ON.ordinal) {
                            saveEvent(EventTypeEnum.MOBILE_NETWORK_DEVICE, ModeTypeEnum.OFF)
                        }
                    }
                    else -> {
                    }
                }
            }
    }

    /**
     * Writes the OFF row before the ON row, so in a switch the closing event comes before the
     * opening one; a null argument skips that write.
     */
    private fun swapNetworkState(onType: EventTypeEnum?, offType: EventTypeEnum?) {
        offType?.let {
            saveEvent(offType, ModeTypeEnum.OFF)
        }

        onType?.let {
            saveEvent(onType, ModeTypeEnum.ON)
        }
    }

    /**
     * Subscribes this receiver to the connectivity-change broadcast by appending it to the
     * supplied list.
     */
    override fun getActions(actions: MutableList<String>): MutableList<String> {
        actions.add(ConnectivityManager.CONNECTIVITY_ACTION)
        return actions
    }

    override fun onActionChanged(app: IFeelApplication?, intent: Intent?, action: String?) {
        /* intentionally left blank*/
    }

    /**
     * Reports ON or OFF from whether Wi-Fi is enabled on the device, regardless of which network
     * is active.
     */
    override fun getNewMode(app: IFeelApplication, intent: Intent?, action: String?): ModeTypeEnum {
        val wifiManager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return if (wifiManager.isWifiEnabled) ModeTypeEnum.ON else ModeTypeEnum.OFF
    }

    override fun getEventType(): EventTypeEnum {
        return EventTypeEnum.WIFI_DEVICE
    }
}
