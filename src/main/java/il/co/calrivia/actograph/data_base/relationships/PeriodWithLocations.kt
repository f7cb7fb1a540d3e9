package il.co.calrivia.actograph.data_base.relationships

import il.co.calrivia.actograph.data_base.entities.Location
import il.co.calrivia.actograph.data_base.entities.Period

/**
 * Pairs one period with its recorded locations. The list is non-null.
 */
data class PeriodWithLocations(
    val period: Period,
    val locations: List<Location>
)
