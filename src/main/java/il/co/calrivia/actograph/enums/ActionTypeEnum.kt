/*
 * Names seven kinds of action, from doze mode to sending the database.
 */
package il.co.calrivia.actograph.enums

enum class ActionTypeEnum {
    DOZE_MODE,
    OPEN_APP,
    ALARM_MANAGER,
    PUSH_NOTIFICATION,
    SEND_DATA_BUTTON,
    CREATED,
    SEND_DB
}
