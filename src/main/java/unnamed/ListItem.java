/*
 * A plain mutable holder for a list entry's name, position, selection state, path and label, with
 * no validation.
 */
package unnamed;

public class ListItem {

	private String name;
	private int index;
	/**
	 * Stays false, and index stays zero, until the matching setter is called.
	 */
	private boolean selected;
	private String path;
	private String label;
	public String getName() {
		return name;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getIndex() {
		return index;
	}

	public void setLabel(String label){
		this.label = label;
	}

	public String getLabel(){
		return this.label;
	}

	public void setPath(String path){
		this.path = path;
	}

	public String getPath(){
		return this.path;
	}

	public boolean isSelected() {
		return selected;
	}
}
