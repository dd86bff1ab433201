/*
 * Mutable settings holder with a getter and setter per field; state and flag start at 1, version
 * at 4.0, count and level at 0, and name and path at null.
 */
package unnamed;

public class ClientSettings2 {

	/**
	 * These fields are package-private, so code in this package can bypass the setters.
	 */
	int state = 1;
	int level;
	int count=0;
	String name;
	int flag = 1;
	String path;
	String version = "4.0";
	
	public int getState(){
		return state;
	}
	
	public int getLevel(){
		return level;
	}
	
	public int getCount(){
		return count;
	}
	
	public String getName(){
		return name;
	}
	public int getFlag(){
		return flag;
	}
	public String getPath(){
		return path;
	}
	public String getVersion(){
		return version;
	}
	public void setState(int state){
		this.state = state;
	}
	public void setLevel(int level){
		this.level = level;
	}
	public void setCount(int count){
		this.count = count;
	}
	public void setName(String name){
		this.name = name;
	}
	public void setFlag(int flag){
		this.flag = flag;
	}
	public void setPath(String path){
		this.path = path;
	}
	public void setVersion(String version){
		this.version = version;
	}
}
