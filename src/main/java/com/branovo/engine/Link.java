package com.branovo.engine;

/**
 * The Link class is a bidirectional linked list node.
 * 
 */
final class Link {
	public int cell = -1;
	public int color = -1;
	public Link prev;
	public Link next;

	/**
	 * A link with an invalid (cell, color) position, alone in its list.
	 */
	Link() {
		// A node linked to itself is a one-element circular list, so remove and insertBefore never
		// meet a null neighbour.
		prev = this;
		next = this;
	}

	/**
	 * A link at the given position, alone in its list.
	 * @param cell the cell index
	 * @param color the player color, or 1 for an option
	 */
	Link(final int cell, final int color) {
		this.cell = cell;
		this.color = color; 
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
		// A cell of -1 marks a node created without a position.
		return (this.cell == -1) ? "None"
				: new StringBuilder("(").append(Board.rowOf(cell))
						.append(", ").append(Board.columnOf(cell))
						.append(")").append(this.color).toString();
	}
}
