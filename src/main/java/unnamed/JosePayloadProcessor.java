/*
 * Declares a processor that turns a JOSE input into its Payload, with one method for a compact
 * serialized string and one for each parsed form (generic, encrypted, signed and unsecured), each
 * taking a context value of type C.
 */
package unnamed;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JOSEObject;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.PlainObject;
import com.nimbusds.jose.proc.BadJOSEException;

import java.text.ParseException;

public interface JosePayloadProcessor<C extends BoundType> {
    Payload processCompact(String compactJwt, C props) throws ParseException, BadJOSEException, JOSEException;

    Payload processJose(JOSEObject joseObject, C props) throws BadJOSEException, JOSEException;

    Payload processJwe(JWEObject jwe, C props) throws BadJOSEException, JOSEException;

    Payload processJws(JWSObject jws, C props) throws BadJOSEException, JOSEException;

    Payload processPlain(PlainObject plainObject, C props) throws BadJOSEException, JOSEException;
}
