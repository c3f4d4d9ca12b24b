package policy;

/**
 * 曜日
 *
 */
public enum Weekday {
    /** 日曜 */
    sunday,
    /** 月曜 */
    monday,
    /** 火曜 */
    tuesday,
    /** 水曜 */
    wednesday,
    /** 木曜 */
    thursday,
    /** 金曜 */
    friday,
    /** 土曜 */
    saturday
}
