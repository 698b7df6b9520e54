package com.selsatra.morecross.core.css;

/**
 * 样式常量类
 *
 */
public final class CSSVALUE {

	/** 发生在基本类型中的 CSS 常量，包括数值 0，文本 0 等等 */

	/** 浮点 0 值 */
	public static final float ZEROF = 0f;

	/** 整数 0 值 */
	public static final int ZERO = 0;

	/** 0 文本 */
	public static final String ZEROSTR = "0";

	/** 空字符串 */
	public static final String EMPTY = "";

	/** 非重要属性标签 */
	public static final int PRIORITY_NORMAL = 0;
	/** 重要属性标签 */
	public static final int PRIORITY_IMPORTANT = 1;

	/** 支持的 CSS 单位 */

	/** rpx 单位 */
	public static final String UNIT_RPX = "rpx";

	/** 相对当前字体 */
	public static final String UNIT_EM = "em";

	/** 相对根字体 */
	public static final String UNIT_REM = "rem";

	/** pt 单位 */
	public static final String UNIT_PT = "pt";

	/** 支持的 CSS 属性值 */

	/** CSS 固定字段值 inherit */
	public static final String INHERIT = "inherit";

	/** CSS 固定字段值 url */
	public static final String URL = "url";

	/** CSS 固定字段值 center */
	public static final String CENTER = "center";

	/** CSS 固定字段值 auto */
	public static final String AUTO = "auto";

	/** CSS 固定字段值 none */
	public static final String NONE = "none";

	/** CSS 固定字段值 绝对定位 absolute */
	public static final String ABSOLUTE = "absolute";

	/** CSS 固定字段值 相对定位 relative */
	public static final String RELATIVE = "relative";

	/** CSS 固定字段值 固定定位 fixed */
	public static final String FIXED = "fixed";

	/** CSS 固定字段值 top */
	public static final String TOP = "top";

	/** CSS 固定字段值 left */
	public static final String LEFT = "left";

	/** CSS 固定字段值 right */
	public static final String RIGHT = "right";

	/** CSS 固定字段值 bottom */
	public static final String BOTTOM = "bottom";

	/** CSS 固定字段值 baseline */
	public static final String BASELINE = "baseline";

	/** CSS 固定字段值 border-box */
	public static final String BORDER_BOX = "border-box";

	/** CSS 固定字段值 flex */
	public static final String FLEX = "flex";

	/** CSS 固定字段值 row */
	public static final String ROW = "row";

	/** CSS 固定字段值 row-reverse */
	public static final String ROW_REVERSE = "row-reverse";

	/** CSS 固定字段值 column */
	public static final String COLUMN = "column";

	/** CSS 固定字段值 column-reverse */
	public static final String COLUMN_REVERSE = "column-reverse";

	/** CSS 固定字段值 flex-start */
	public static final String FLEX_START = "flex-start";

	/** CSS 固定字段值 flex-end */
	public static final String FLEX_END = "flex-end";

	/** CSS 固定字段值 space-between */
	public static final String SPACE_BETWEEN = "space-between";

	/** CSS 固定字段值 space-around */
	public static final String SPACE_AROUND = "space-around";

	/** CSS 固定字段值 space-evenly */
	public static final String SPACE_EVENLY = "space-evenly";

	/** CSS 固定字段值 stretch */
	public static final String STRETCH = "stretch";

	/** CSS 固定字段值 wrap */
	public static final String WRAP = "wrap";

	/** CSS 固定字段值 wrap-reverse */
	public static final String WRAP_REVERSE = "wrap-reverse";

	/** CSS 固定字段值 nowrap */
	public static final String NO_WRAP = "nowrap";

	/** CSS 固定字段值 hidden 边框隐藏 */
	public static final String HIDDEN = "hidden";

	/** CSS 固定字段值 dotted 边框点状 */
	public static final String DOTTED = "dotted";

	/** CSS 固定字段值 dashed 边框虚线 */
	public static final String DASHED = "dashed";

	/** CSS 固定字段值 solid 边框实线 */
	public static final String SOLID = "solid";

	/** CSS 固定字段值 double 边框双线 */
	public static final String DOUBLE = "double";

	/** CSS 固定字段值 groove 边框槽线 */
	public static final String GROOVE = "groove";

	/** CSS 固定字段值 ridge 边框脊状 */
	public static final String RIDGE = "ridge";

	/** CSS 固定字段值 inset 边框凹陷 */
	public static final String INSET = "inset";

	/** CSS 固定字段值 outset 边框凸出 */
	public static final String OUTESET = "outset";

	/** CSS 固定字段值 all 过渡全局 */
	public static final String ALL = "all";

}
