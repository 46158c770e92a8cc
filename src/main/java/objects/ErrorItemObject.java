/*
 * Mutable pair of a basket id and a maximum value, with plain accessors and no checks.
 */
package objects;

public class ErrorItemObject {
	int basketId;
	int max;

	public ErrorItemObject(int basketId, int max) {
		this.basketId = basketId;
		this.max = max;
	}

	public int getBasketId() {
		return basketId;
	}

	public void setBasketId(int basketId) {
		this.basketId = basketId;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}
}
