package com.branovo.engine;

/**
 * The Link class is a bidirectional linked list node.
 * 
 */
final class Link {
	public int row = -1;
	public int col = -1;
	public Link prev;
	public Link next;

	/**
	 * A link with an invalid (row, col) position, alone in its list.
	 */
	Link() {
		// A node linked to itself is a one-element circular list, so remove and insertBefore never
		// meet a null neighbour.
		prev = this;
		next = this;
	}

	/**
	 * A link at the given position, alone in its list.
	 * @param row the player row position
	 * @param col the player column position
	 */
	Link(final int row, final int col) {
		this.row = row;
		this.col = col; 
		this.prev = this;
		this.next = this;
	}

	/**
	 * Unlinks this node from its list, leaving it alone.
	 */
	void remove() {
		// Unlinking and then pointing the node back at itself lets it be inserted again right
		// away.
		this.prev.next = this.next;
		this.next.prev = this.prev;
		this.prev = this;
		this.next = this;
	}

	/**
	 * Inserts the given node just before this one.
	 * @param link the node to insert
	 */
	void insertBefore(final Link link) {
		// The order matters: the old prev is read before this.prev is overwritten with the new
		// node.
		this.prev.next = link;
		link.prev = this.prev;
		this.prev = link;
		link.next = this;
	}

	@Override
	public final String toString() {
		// A row of -1 marks a node created without a position.
		return (this.row == -1) ? "None"
				: new StringBuilder("(").append(Board.rowOf(row))
						.append(", ").append(Board.columnOf(row))
						.append(")").append(this.col).toString();
	}
}
