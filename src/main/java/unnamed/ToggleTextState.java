/*
 * Holds a text label and an enabled flag; callers must use the public fields, because every
 * accessor is private.
 */
package unnamed;

public class ToggleTextState {
	public boolean enabled = false ;
	public String text = "" ;
	
	private void setText(String text){
		this.text = text ;
	}
	
	private void setEnabled(boolean enabled){
		this.enabled = enabled ;
	}
	
	private boolean getEnabled(){
		return enabled ;
	}
	
	private String getText(){
		return text ;
	}
}
