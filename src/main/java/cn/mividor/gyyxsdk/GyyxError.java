/*
 * An exception that carries an error text, plus an optional description and an optional failing
 * address, with each constructor chaining to the next smaller one. toString returns only the error
 * text, which is null for the no-argument constructor.
 */
package cn.mividor.gyyxsdk;

public class GyyxError extends Exception {
    private static final long serialVersionUID = 1L;
    private String error;
    private String desString;
    private String failingUrl;
    
    public GyyxError() {
        
    }
    
    public GyyxError(String error) {
        super(error);
        this.error = error;
    }
    
    public GyyxError(String error, String desString) {
        this(error);
        this.desString = desString;
    }
    
    public GyyxError(String error, String desString, String failingUrl) {
        this(error, desString);
        this.failingUrl = failingUrl;
    }
    
    public String getDesString() {
        return desString;
    }
    
    public void setDesString(String desString) {
        this.desString = desString;
    }
    
    public String getError() {
        return error;
    }
    
    public String getFailingUrl() {
        return failingUrl;
    }
    
    @Override
    public String toString() {
        return error;
    }
    
}
