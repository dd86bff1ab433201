/*
 * Holds four strings set once by a constructor and read back through getters, with no setters.
 */
package unnamed;

/**
 * 字符串四元组件
 */
public class StringQuad {
	private String first;
	private String second;
	private String third;
	private String fourth;

	/**
	 * The three-argument form leaves fourth null.
	 */
	public StringQuad(String first, String second, String third) {
		this(first, second, third, null);
	}

	public String getFirst() {
		return first;
	}

	public String getFourth() {
		return fourth;
	}

	public String getSecond() {
		return second;
	}

	public String getThird() {
		return third;
	}

	public StringQuad(String first, String second, String third, String fourth) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}
}
