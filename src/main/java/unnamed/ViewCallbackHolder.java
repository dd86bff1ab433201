package unnamed;

public abstract class ViewCallbackHolder extends ResultCallback{


    public ResultCallback callBack;


    /**
     * A null callback is ignored, so the previous callback and context stay.
     */
    public void setViewCallBack(ResultCallback callBack){
        if(callBack==null)
            return;
        this.callBack = callBack;
        mContext = callBack.getContext();
    }


}
