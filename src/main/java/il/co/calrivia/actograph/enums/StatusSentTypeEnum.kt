/*
 * Five send statuses: NOT_YET, SENT, RECEIVED, FAILED and RECEIVED_PARTIALLY.
 */
package il.co.calrivia.actograph.enums

enum class StatusSentTypeEnum {
    NOT_YET,
    SENT,
    RECEIVED,
    FAILED,
    RECEIVED_PARTIALLY
}
