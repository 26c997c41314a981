/*
 * Formats millisecond timestamps as date strings in the default locale, truncates a timestamp to
 * local midnight, and renders second counts as durations. The two duration formatters share the
 * same three-way split on whole minutes, and both use padTwoDigits for zero padding.
 */
package welderex.hub

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

private val tag by lazy { DateUtils::class.java.simpleName }

class DateUtils {
    companion object DateHelper {

        /**
         * 格式化日期，默认：yyyy-MM-dd
         * @param time 时间戳，毫秒
         * @param format 格式
         * @return 格式化的时间日期
         */
        fun formatDate(time: Long, format: String? = null): String {
            return SimpleDateFormat(format ?: "yyyy-MM-dd", Locale.getDefault()).format(Date(time))
        }

        /**
         * @param format 日期的格式，默认：yyyy-MM-dd
         */
        fun formatToday(format: String? = null): String {
            return SimpleDateFormat(format ?: "yyyy-MM-dd", Locale.getDefault())
                .format(Date(System.currentTimeMillis()))
        }

        /**
         * Calendar.getInstance() uses the default time zone, so the result is local midnight of
         * the day that contains time.
         */
        fun startOfDay(time: Long): Long {
            val cal = Calendar.getInstance()
            cal.timeInMillis = time
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal[Calendar.SECOND] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.MILLISECOND] = 0
            return cal.timeInMillis
        }

        /**
         * 将指定的时间间隔转换成时分秒
         *
         * @param seconds 秒
         */
        fun formatDuration(seconds: Int): String {
            // Zero or negative input returns early, so every value passed to padTwoDigits below is
            // zero or more.
            if (seconds <= 0) return "00:00"
            val minutes = seconds / 60
            return if (minutes == 0) {
                "00:${padTwoDigits(seconds)}"
            } else if (minutes < 60) {
                "${padTwoDigits(minutes)}:${padTwoDigits(seconds % 60)}"
            } else {
                // Example: 3725 seconds gives minutes 62, hours 1 and min 2, leaving 3725 - 3600 -
                // 120 = 5 seconds, so the result is "01:02:05". Hours above 99 print with more
                // digits.
                val hours = minutes / 60
                val min = minutes % 60
                "${padTwoDigits(hours)}:${padTwoDigits(min)}:${padTwoDigits(seconds - hours * 3600 - min * 60)}"
            }
        }

        /**
         * 将指定的时间间隔转换成时分秒，如05'02''
         *
         * @param seconds 秒
         */
        fun formatDurationQuoted(seconds: Int): String {
            if (seconds <= 0) return "00''"
            val minutes = seconds / 60
            return if (minutes == 0) {
                "${padTwoDigits(seconds)}''"
            } else if (minutes < 60) {
                "${padTwoDigits(minutes)}'${padTwoDigits(seconds % 60)}''"
            } else {
                // This uses the same split as formatDuration, so 3725 seconds becomes
                // "01h02'05''".
                val hours = minutes / 60
                val min = minutes % 60
                "${padTwoDigits(hours)}h${padTwoDigits(min)}'${padTwoDigits(seconds - hours * 3600 - min * 60)}''"
            }
        }

        private fun padTwoDigits(number: Int): String {
            // Only 0 through 9 gain a leading zero, so 7 becomes "07" and 12 stays "12".
            return if (number in 0..9) {
                String.format("0%d", number)
            } else number.toString()
        }
    }
}
