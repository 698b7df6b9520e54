package com.selsatra.morecross.core.css;

/**
 * CSS 边框枚举
 *
 */
public enum CSSBorder {

	/** 边框：无 */
	NONE(0),

	/** 边框：隐藏 */
	HIDDEN(1),

	/** 边框：点状 */
	DOTTED(2),

	/** 边框：虚线 */
	DASHED(3),

	/** 边框：实线 */
	SOLID(4),

	/** 边框：双线 */
	DOUBLE(5),

	/** 边框：槽线 */
	GROOVE(6),

	/** 边框：脊状 */
	RIDGE(7),

	/** 边框：凹陷 */
	INSET(8),

	/** 边框：凸出 */
	OUTESET(9),

	/** 边框：继承 */
	INHERIT(10);

	/**
	 * The integer equals the declaration position, from NONE as 0 up to INHERIT as 10.
	 */
	private final int mIntValue;

	/**
	 * CSSBorder 构造函数
	 * 
	 * @param value 边框类型值
	 */
	CSSBorder(int value) {
		mIntValue = value;
	}

	/**
	 * 获取边框类型的整数值
	 * 
	 * @return 整数
	 */
	public int intValue() {
		return mIntValue;
	}
}
