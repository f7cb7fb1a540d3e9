package il.co.calrivia.actograph.utils

import java.io.Writer

/**
 * Writes CSV rows (opencsv's default separator, quote and line end) to the given writer.
 */
class CSVWriter(writer: Writer) : com.opencsv.CSVWriter(writer)
