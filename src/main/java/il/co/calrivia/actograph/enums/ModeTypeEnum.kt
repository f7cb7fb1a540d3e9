/*
 * A two-state mode; OFF is declared first, so its ordinal is 0.
 */
package il.co.calrivia.actograph.enums

enum class ModeTypeEnum {
    OFF,
    ON
}
