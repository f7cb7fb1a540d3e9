/*
 * Ordered by orderNum: compareTo subtracts the two values, so sorting puts lower numbers first.
 * The string setter throws NumberFormatException on non-numeric text.
 */
package il.co.calrivia.server_responses;

public abstract class SortResponse extends BaseResponse implements Comparable<SortResponse> {

	protected int orderNum;

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = Integer.valueOf(orderNum);
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	@Override
	public int compareTo(SortResponse another) {
		return this.getOrderNum() - another.getOrderNum();
	}
}
