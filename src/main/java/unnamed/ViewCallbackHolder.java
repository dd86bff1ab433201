/*
 * Stores a ResultCallback and its context; a null callback is ignored, leaving earlier values in
 * place.
 */
package unnamed;

public abstract class ViewCallbackHolder extends ResultCallback{


    public ResultCallback mCallBack;


    public void setViewCallBack(ResultCallback callBack){
        if(callBack==null)
            return;
        this.mCallBack = callBack;
        mContext = callBack.getContext();
    }


}
