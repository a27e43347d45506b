/*
 * Login result holding a token, uid and image; instances compare by token only, and a null token
 * equals nothing.
 */
package com.ralbelio.www.model.beans;

import java.io.Serializable;

public class TokenData implements Serializable{
    
    private static final long serialVersionUID = -6916166960975694196L;

    public String token;
    public String uid;
    public String img;

    @Override
    public boolean equals(Object o) {
    	if (o == null || token == null)
    		return false;
    	return token.equals(((TokenData)o).token);
    }
}
