/*
 * Lists eleven event kinds, mostly device states such as power, screen and location, plus NO_TYPE.
 */
package il.co.calrivia.actograph.enums

enum class EventTypeEnum {
    POWER_DEVICE,
    DOZE_MODE_DEVICE,
    WIFI_DEVICE,
    MOBILE_NETWORK_DEVICE,
    BLUETOOTH_DEVICE,
    SCREEN_DEVICE,
    LOCATION_DEVICE,
    NO_TYPE,
    AIRPLANE,
    CHARGE_DEVICE,
    NO_NETWORK_CONNECTION
}
