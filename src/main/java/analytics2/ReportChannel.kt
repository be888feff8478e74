/*
 * Names the two reporting backends, THINK_DATA and SENSOR, as constants.
 */
package analytics2

enum class ReportChannel {
    THINK_DATA,
    SENSOR
}
