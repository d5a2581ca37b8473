/*
 * Builds and checks an X.509 certification path for one encoded certificate, returning a Parser
 * over that certificate and its path or throwing ValidationException. buildCertPath parses all
 * input through one CertificateFactory and turns the trusted roots held by the instance into PKIX
 * trust anchors. It may check the leaf's validity dates, then hands the leaf plus the extra
 * certificates that are not roots to a BouncyCastle path builder and validator through adapter
 * classes. It can then require a CA certificate with a fixed CN, and it rejects the result if any
 * CRL held by the instance revokes an offered certificate. Most library calls are looked up and
 * invoked through ReflectionTable with one shared key, and the flag read from Parser.isEnabled()
 * at entry steers many branches.
 */
package com.jetbrains.codeWithMe.certs;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.CRL;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.provider.CertStoreCollectionSpi;
import org.bouncycastle.jce.provider.PKIXCertPathBuilderSpi;
import org.bouncycastle.jce.provider.PKIXCertPathValidatorSpi;
import org.jetbrains.annotations.NotNull;

import com.intellij.platform.split.connection.config.ConnectionState;
import com.jetbrains.codeWithMe.model.ReflectionTable;

/**
 * Instance state reaches buildCertPath through ReflectionTable.field lookups. The CRL bytes, the
 * trusted-root encodings and the CN-check flag are read with this instance as receiver, and the
 * BouncyCastleProvider is read from a static field with a null receiver.
 */
public class PkixCertPathValidator {
    private static final String trustStoreName;
    private static final String label;
    public static final String VERSION_TAG;
    /**
     * Per-instance collection of encoded certificate bytes, fixed by reference at construction
     * since the field is final.
     */
    private final Collection<byte[]> extraCertificates;
    private static final String[] encodedStrings;

    /**
     * Parses the given certificate and builds a validated certification path for it
     * from the trusted roots and the given extra certificates.
     */
    @NotNull
    public final Parser buildCertPath(byte[] data,
                                      Collection<byte[]> extraTrustedCertsEncoded,
                                      boolean useCurrentDateForVerification)
            throws ValidationException {
        // One key value is shared by every ReflectionTable lookup in this method and, truncated by
        // the int cast, by each decodeString call that supplies a message or type name.
        long key = 87022722151888L;
        // Read once at entry so every later test sees the same value. The comments below trace the
        // route taken when it is false; when it is true, several labelled breaks and loop exits
        // take other routes.
        boolean conditionAnswer = Parser.isEnabled();
        try {
            // The factory method is invoked with a null receiver, so it is static, and its result
            // is cast to CertificateFactory; this one factory parses the CRLs, the leaf, the roots
            // and the extra certificates.
            Object[] factoryArgs = ReflectionTable.args(decodeString(-1905233520 - -26695, -1905233520 - -27307, (int) key));
            Method getFactory = ReflectionTable.method(-670863623225984697L, key);
            CertificateFactory certificateFactory;
            try {
                certificateFactory = (CertificateFactory) getFactory.invoke(null, factoryArgs);
            } catch (InvocationTargetException e) {
                // Each reflective call unwraps InvocationTargetException and rethrows the real
                // cause, so a ValidationException escapes unchanged and any other cause is wrapped
                // by the outer catch at the end of the method.
                throw e.getTargetException();
            }
            // The CRL bytes come from a byte[] instance field and are parsed before any
            // certificate, so malformed CRL data fails the whole call even when the certificate
            // itself is well formed.
            Object[] crlArgs = ReflectionTable.args(new ByteArrayInputStream((byte[]) ReflectionTable.field(-1112063547874965797L,
                    key).get(this)));
            Method generateCrls = ReflectionTable.method(-670651107455415008L, key);
            Collection crls;
            try {
                crls = (Collection) generateCrls.invoke(certificateFactory, crlArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] certificateArgs = ReflectionTable.args(new ByteArrayInputStream(data));
            Method generateCertificate = ReflectionTable.method(-670686096385306137L, key);
            Object parsed;
            try {
                // The caller's bytes are parsed into a certificate; a non-X.509 result fails the
                // cast below with ClassCastException, which the outer catch wraps into a
                // ValidationException.
                parsed = generateCertificate.invoke(certificateFactory, certificateArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            X509Certificate certificate = (X509Certificate) parsed;
            // Trusted roots go into a HashSet, and Certificate.equals compares encoded forms, so a
            // root listed twice yields a single trust anchor.
            Set<X509Certificate> trusted = new HashSet<>();
            // Each element of the Collection<byte[]> instance field is one encoded root, parsed
            // with the same factory method used for the leaf.
            for (byte[] encoded : (Collection<byte[]>) ReflectionTable.field(-1111859514730011781L, key)
                    .get(this)) {
                Object[] trustedArgs = ReflectionTable.args(new ByteArrayInputStream(encoded));
                Method parseTrusted = ReflectionTable.method(-670686096385306137L, key);
                Object trustedCertificate;
                try {
                    trustedCertificate = parseTrusted.invoke(certificateFactory, trustedArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                trusted.add((X509Certificate) trustedCertificate);
                // When the flag is set, ConnectionState.update receives an array of four null
                // entries and the loop stops after the first root.
                if (conditionAnswer) {
                    ConnectionState.update(new ConnectionState[4]);
                    break;
                }
            }
            // If no root was parsed, the PKIXBuilderParameters constructor below rejects the empty
            // anchor set with InvalidAlgorithmParameterException, which the outer catch wraps.
            X509CertSelector selector = new X509CertSelector();
            Object[] selectorArgs = ReflectionTable.args(certificate);
            // The selector is given the parsed certificate through the method looked up as
            // setCertificate, so the builder is asked for a path that ends at this exact
            // certificate.
            Method setCertificate = ReflectionTable.method(-670477428595021251L, key);
            try {
                setCertificate.invoke(selector, selectorArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The trusted roots become the trust anchors
            PKIXBuilderParameters parameters = new PKIXBuilderParameters(trusted.stream()
                    .map(anchorCertificate -> new TrustAnchor(anchorCertificate, null)).collect(Collectors.toSet()), selector);
            // before is assigned on every route that reaches the cert-store set-up. With the flag
            // false it ends up as extraTrustedCertsEncoded.isEmpty(); with the flag true it holds
            // the end-of-validity comparison.
            boolean before;
            // The nested labels work as forward jumps. break dateSet resumes after the date
            // configuration, break checkDates enters the current-date check, break datesChecked
            // goes to the empty-extras test, and break checked skips that test as well.
            checked: {
                datesChecked: {
                    checkDates: {
                        dateSet: {
                            ValidationException error;
                            try {
                                // A boolean option on the builder parameters is set to false
                                // through the method looked up as configure, before any date
                                // handling.
                                Object[] flagArgs = ReflectionTable.args(false);
                                Method configure = ReflectionTable.method(-670586702306515026L, key);
                                try {
                                    configure.invoke(parameters, flagArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                if (conditionAnswer) {
                                    break dateSet;
                                }
                                try {
                                    // When the caller does not ask for the current date, the
                                    // leaf's own notBefore value is passed to the method looked up
                                    // as setDate, and no comparison against the clock is made on
                                    // this route.
                                    if (!useCurrentDateForVerification) {
                                        // Validate as of the start of the certificate's validity period
                                        Object[] notBeforeArgs = ReflectionTable.noArgs();
                                        Method getNotBefore = ReflectionTable.method(-670352950425675085L, key);
                                        Object notBefore;
                                        try {
                                            notBefore = getNotBefore.invoke(certificate, notBeforeArgs);
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                        Object[] dateArgs = ReflectionTable.args(notBefore);
                                        Method setDate = ReflectionTable.method(-670419898605260845L, key);
                                        try {
                                            setDate.invoke(parameters, dateArgs);
                                            break dateSet;
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                    }
                                    // Reached only when useCurrentDateForVerification is true;
                                    // control moves to the manual check of the validity period
                                    // against the current time.
                                    break checkDates;
                                } catch (ValidationException caught) {
                                    error = caught;
                                }
                            } catch (ValidationException caught) {
                                try {
                                    throw asException(caught);
                                } catch (ValidationException deeper) {
                                    error = deeper;
                                }
                            }
                            // Any ValidationException raised while configuring the parameters is
                            // passed through asException at each catch level and then thrown from
                            // here.
                            throw asException(error);
                        }
                        // With the flag false, the route that set the date from notBefore skips
                        // the manual date check and goes straight to the empty-extras test.
                        if (!conditionAnswer) {
                            break datesChecked;
                        }
                    }
                    // Checks the validity period against the current date
                    Date now = new Date();
                    // validity is reused in turn: first the leaf's notBefore, then the current
                    // time, then notAfter, then the current time again.
                    Date validity;
                    notAfterLoaded: {
                        notBeforePassed: {
                            ValidationException error;
                            notBeforeFailed: {
                                ValidationException pending;
                                notBeforeError: {
                                    ValidationException wrapped;
                                    try {
                                        Object[] notBeforeArgs = ReflectionTable.noArgs();
                                        Method getNotBefore = ReflectionTable.method(-670352950425675085L, key);
                                        try {
                                            validity = (Date) getNotBefore.invoke(certificate, notBeforeArgs);
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                        if (conditionAnswer) {
                                            break notAfterLoaded;
                                        }
                                        try {
                                            // A null notBefore skips the start-of-validity
                                            // comparison and moves on to loading notAfter.
                                            if (validity != null) {
                                                try {
                                                    validity = now;
                                                    if (!conditionAnswer) {
                                                        try {
                                                            Object[] startArgs = ReflectionTable.noArgs();
                                                            Method getStart = ReflectionTable.method(-670352950425675085L,
                                                                    key);
                                                            Date notBefore;
                                                            try {
                                                                notBefore = (Date) getStart.invoke(certificate, startArgs);
                                                            } catch (InvocationTargetException e) {
                                                                throw e.getTargetException();
                                                            }
                                                            // The leaf is rejected if it is not yet valid. For
                                                            // example, with notBefore set one day ahead,
                                                            // now.before(notBefore) is true and a
                                                            // ValidationException carrying a decodeString
                                                            // message is thrown.
                                                            if (validity.before(notBefore)) {
                                                                throw new ValidationException(decodeString(-1905233520 - -26694, 1905233520 - 28789,
                                                                        (int) key));
                                                            }
                                                            // The start check passed; control continues to load
                                                            // notAfter into validity.
                                                            break notBeforePassed;
                                                        } catch (ValidationException caught) {
                                                            error = caught;
                                                            // A failure from the start check is handed on as
                                                            // error and, after asException, thrown at the end of
                                                            // notBeforeFailed.
                                                            break notBeforeFailed;
                                                        }
                                                    }
                                                    break notAfterLoaded;
                                                } catch (ValidationException caught) {
                                                    pending = caught;
                                                    break notBeforeError;
                                                }
                                            }
                                            break notBeforePassed;
                                        } catch (ValidationException caught) {
                                            wrapped = caught;
                                        }
                                    } catch (ValidationException caught) {
                                        try {
                                            throw asException(caught);
                                        } catch (ValidationException deeper) {
                                            wrapped = deeper;
                                        }
                                    }
                                    try {
                                        throw asException(wrapped);
                                    } catch (ValidationException caught) {
                                        pending = caught;
                                    }
                                }
                                try {
                                    throw asException(pending);
                                } catch (ValidationException caught) {
                                    error = caught;
                                }
                            }
                            // Every start-of-validity failure, however deep it was caught, leaves
                            // the block only through this throw.
                            throw asException(error);
                        }
                        Object[] notAfterArgs = ReflectionTable.noArgs();
                        Method getNotAfter = ReflectionTable.method(-697817938189662310L, key);
                        try {
                            // validity now holds notAfter, which is used only for the null test
                            // that follows.
                            validity = (Date) getNotAfter.invoke(certificate, notAfterArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    if (!conditionAnswer) {
                        // A certificate with no notAfter value skips the end check entirely.
                        if (validity == null) {
                            break datesChecked;
                        }
                        validity = now;
                    }
                    ValidationException error;
                    try {
                        Object[] endArgs = ReflectionTable.noArgs();
                        Method getEnd = ReflectionTable.method(-697817938189662310L, key);
                        Date notAfter;
                        try {
                            notAfter = (Date) getEnd.invoke(certificate, endArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // The comparison is strict, so a certificate whose notAfter equals the
                        // current instant counts as expired. For example, with now equal to
                        // notAfter, before is false and the exception below is thrown.
                        before = validity.before(notAfter);
                        if (conditionAnswer) {
                            break checked;
                        }
                        try {
                            if (!before) {
                                throw new ValidationException(decodeString(-1905233520 - -26697, 1905233520 - (char) -32481, (int) key));
                            }
                            // The end check passed; control falls to the empty-extras test.
                            break datesChecked;
                        } catch (ValidationException caught) {
                            error = caught;
                        }
                    } catch (ValidationException caught) {
                        try {
                            throw asException(caught);
                        } catch (ValidationException deeper) {
                            error = deeper;
                        }
                    }
                    // End-of-validity failures are passed through asException and thrown from
                    // here.
                    throw asException(error);
                }
                // before is overwritten with whether the caller supplied no extra certificates,
                // and that decides how the cert store is filled.
                before = extraTrustedCertsEncoded.isEmpty();
            }
            // Certificates offered to the path builder: the leaf and the extra ones that are not roots
            Set storeCertificates;
            storeReady: {
                // With no extras, the store holds only the leaf in an immutable singleton set.
                if (before) {
                    storeCertificates = Collections.singleton(certificate);
                    if (!conditionAnswer) {
                        break storeReady;
                    }
                }
                // Otherwise a mutable set starts with the leaf and collects the parsed extras.
                storeCertificates = new HashSet<>();
                storeCertificates.add(certificate);
                for (byte[] encoded : extraTrustedCertsEncoded) {
                    Object[] extraArgs = ReflectionTable.args(new ByteArrayInputStream(encoded));
                    Method parseExtra = ReflectionTable.method(-670686096385306137L, key);
                    Certificate extra;
                    try {
                        extra = (Certificate) parseExtra.invoke(certificateFactory, extraArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // Extras equal to a trusted root are left out, since the roots already serve
                    // as trust anchors; equality is by encoded form.
                    boolean contains = trusted.contains(extra);
                    if (!conditionAnswer && !contains) {
                        storeCertificates.add(extra);
                    }
                    // When the flag is set, only the first extra is parsed and none is added.
                    if (conditionAnswer) {
                        break;
                    }
                }
            }
            // The store parameters wrap the same set that the CRL check later iterates, so the
            // revocation test covers exactly the leaf and the added extras.
            CollectionCertStoreParameters storeParameters = new CollectionCertStoreParameters(storeCertificates);
            CertStoreCollectionSpi storeSpi = new CertStoreCollectionSpi(storeParameters);
            // The store SPI is wrapped in a CertStoreAdapter together with the
            // BouncyCastleProvider from a static field and a type name from decodeString, and is
            // then attached to the builder parameters.
            Object[] storeArgs = ReflectionTable.args(new CertStoreAdapter(this, storeSpi,
                    (BouncyCastleProvider) ReflectionTable.field(-1111950547807782636L, key).get(null),
                    decodeString(-1905233520 - -26696, -1905233520 - -3990, (int) key), storeParameters));
            Method addCertStore = ReflectionTable.method(-670257303214140405L, key);
            try {
                addCertStore.invoke(parameters, storeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Builder and validator are the BouncyCastle PKIX SPIs, each wrapped in an adapter
            // with the same provider instance and its own decoded algorithm name.
            PKIXCertPathBuilderSpi builderSpi = new PKIXCertPathBuilderSpi();
            CertPathBuilderAdapter pathBuilder = new CertPathBuilderAdapter(this, builderSpi,
                    (BouncyCastleProvider) ReflectionTable.field(-1111950547807782636L, key).get(null),
                    decodeString(-1905233520 - -26699, 1905233520 - 31707, (int) key));
            PKIXCertPathValidatorSpi validatorSpi = new PKIXCertPathValidatorSpi();
            CertPathValidatorAdapter pathValidator = new CertPathValidatorAdapter(this, validatorSpi,
                    (BouncyCastleProvider) ReflectionTable.field(-1111950547807782636L, key).get(null),
                    decodeString(-1905233520 - -26698, 1905233520 - (char) -31536, (int) key));
            Object[] buildArgs = ReflectionTable.args(parameters);
            Method build = ReflectionTable.method(-670292920538621200L, key);
            Object buildResult;
            try {
                // The path is built from the trust anchors, the selector targeting the leaf, the
                // optional date and the attached store; builder failures surface as their cause
                // and are wrapped by the outer catch.
                buildResult = build.invoke(pathBuilder, buildArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] pathArgs = ReflectionTable.noArgs();
            Method getCertPath = ReflectionTable.method(-670087179565235362L, key);
            CertPath path;
            try {
                path = (CertPath) getCertPath.invoke(buildResult, pathArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            ValidationException failure;
            failed: {
                invalid: {
                    try {
                        // A missing path counts as invalid and leads to the ValidationException
                        // raised after the invalid block.
                        if (path == null) {
                            break invalid;
                        }
                        try {
                            // The built path is validated again with the same parameters, so
                            // anchors, date and store are identical for both steps.
                            Object[] validateArgs = ReflectionTable.args(path, parameters);
                            Method validate = ReflectionTable.method(-670158330008675479L, key);
                            CertPathValidatorResult result;
                            try {
                                result = (CertPathValidatorResult) validate.invoke(pathValidator, validateArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            // A null validation result is treated the same way as a missing path.
                            if (result == null) {
                                break invalid;
                            }
                        } catch (ValidationException caught) {
                            failure = caught;
                            break failed;
                        }
                    } catch (ValidationException caught) {
                        try {
                            throw asException(caught);
                        } catch (ValidationException deeper) {
                            failure = deeper;
                            break failed;
                        }
                    }
                    // When enabled, a CA certificate of the path must carry the expected CN
                    issuerChecked: {
                        // The CN requirement is governed by a boolean instance field; when it is
                        // false the check is skipped entirely.
                        boolean required = ReflectionTable.field(-1111686811688974214L, key).getBoolean(this);
                        if (!conditionAnswer) {
                            if (!required) {
                                break issuerChecked;
                            }
                            // nameMatched starts false, and any matching CA certificate in the
                            // path sets it to true; a later mismatch never clears it.
                            required = false;
                        }
                        boolean nameMatched = required;
                        Object[] certificatesArgs = ReflectionTable.noArgs();
                        Method getCertificates = ReflectionTable.method(-669957849898091743L, key);
                        List list;
                        try {
                            // The certificate list comes from the validated path and is scanned in
                            // list order.
                            list = (List) getCertificates.invoke(path, certificatesArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Iterator iterator = list.iterator();
                        scan: while (true) {
                            // hasNext is recomputed from the iterator at the start of every pass
                            // of scan, so each pass handles exactly one certificate.
                            int hasNext = iterator.hasNext() ? 1 : 0;
                            step: while (true) {
                                boolean accepted;
                                decided: {
                                    if (hasNext != 0) {
                                        Certificate element = (Certificate) iterator.next();
                                        nextCertificate: {
                                            Certificate candidate;
                                            cast: {
                                                isX509: {
                                                    candidate = element;
                                                    if (conditionAnswer) {
                                                        break cast;
                                                    }
                                                    // A certificate that is not X.509 is skipped and the
                                                    // scan moves to the next element.
                                                    accepted = candidate instanceof X509Certificate;
                                                    if (!conditionAnswer) {
                                                        if (accepted) {
                                                            break isX509;
                                                        }
                                                        break nextCertificate;
                                                    }
                                                    break decided;
                                                }
                                                candidate = element;
                                            }
                                            X509Certificate caCertificate = (X509Certificate) candidate;
                                            Object[] usageArgs = ReflectionTable.noArgs();
                                            Method getKeyUsage = ReflectionTable.method(-697687319232600195L, key);
                                            boolean[] keyUsage;
                                            try {
                                                keyUsage = (boolean[]) getKeyUsage.invoke(caCertificate, usageArgs);
                                            } catch (InvocationTargetException e) {
                                                throw e.getTargetException();
                                            }
                                            int canSign;
                                            usageRead: {
                                                noUsage: {
                                                    // A null usage array gives canSign 0 and the
                                                    // certificate is skipped. Otherwise index 5 of the
                                                    // array decides it; for example,
                                                    // {false,false,false,false,false,true,...} gives
                                                    // canSign 1.
                                                    boolean[] usage = keyUsage;
                                                    if (!conditionAnswer) {
                                                        if (usage == null) {
                                                            break noUsage;
                                                        }
                                                        usage = keyUsage;
                                                    }
                                                    canSign = usage[5] ? 1 : 0;
                                                    if (conditionAnswer) {
                                                        break usageRead;
                                                    }
                                                    if (canSign != 0) {
                                                        canSign = 1;
                                                        break usageRead;
                                                    }
                                                }
                                                canSign = 0;
                                            }
                                            int signsCertificates = canSign;
                                            Object[] constraintsArgs = ReflectionTable.noArgs();
                                            Method getBasicConstraints = ReflectionTable.method(-697722310030580572L, key);
                                            int basicConstraints;
                                            try {
                                                // The value is unboxed from Integer, so a null
                                                // result would fail with NullPointerException and be
                                                // wrapped by the outer catch.
                                                basicConstraints = (Integer) getBasicConstraints.invoke(caCertificate, constraintsArgs);
                                            } catch (InvocationTargetException e) {
                                                throw e.getTargetException();
                                            }
                                            int constraint = signsCertificates;
                                            if (!conditionAnswer) {
                                                if (constraint == 0) {
                                                    break nextCertificate;
                                                }
                                                constraint = basicConstraints;
                                            }
                                            // Only certificates with a non-negative value are
                                            // examined further. For example, -1 skips the
                                            // certificate, while 0 or greater continues to the
                                            // name check.
                                            if (constraint >= 0) {
                                                Object[] principalArgs = ReflectionTable.noArgs();
                                                Method getPrincipal = ReflectionTable.method(-663178059905321590L,
                                                        key);
                                                X500Principal principal;
                                                try {
                                                    principal = (X500Principal) getPrincipal.invoke(caCertificate, principalArgs);
                                                } catch (InvocationTargetException e) {
                                                    throw e.getTargetException();
                                                }
                                                // The principal's DER encoding is re-parsed through
                                                // two static calls into a BouncyCastle X500Name so
                                                // that its attributes can be queried by type.
                                                Object[] encodingArgs = ReflectionTable.args(principal.getEncoded());
                                                Method parseEncoding = ReflectionTable.method(-697501851821313627L,
                                                        key);
                                                Object asn1Object;
                                                try {
                                                    asn1Object = parseEncoding.invoke(null, encodingArgs);
                                                } catch (InvocationTargetException e) {
                                                    throw e.getTargetException();
                                                }
                                                Object[] nameArgs = ReflectionTable.args(asn1Object);
                                                Method toName = ReflectionTable.method(-663099123767973881L,
                                                        key);
                                                X500Name name;
                                                try {
                                                    name = (X500Name) toName.invoke(null, nameArgs);
                                                } catch (InvocationTargetException e) {
                                                    throw e.getTargetException();
                                                }
                                                // Only the RDNs carrying the CN attribute type are
                                                // returned, so other name parts never take part in
                                                // the match.
                                                Object[] rdnArgs = ReflectionTable.args(BCStyle.CN);
                                                Method getRdns = ReflectionTable.method(-697619892930375835L,
                                                        key);
                                                RDN[] rdns;
                                                try {
                                                    rdns = (RDN[]) getRdns.invoke(name, rdnArgs);
                                                } catch (InvocationTargetException e) {
                                                    throw e.getTargetException();
                                                }
                                                int rdnCount = rdns.length;
                                                int rdnIndex = 0;
                                                rdnLoop: while (true) {
                                                    int cursor = rdnIndex;
                                                    // cursor is a copy of rdnIndex used only for the
                                                    // bound test; the element is read by rdnIndex, and
                                                    // continue rdnLoop resets cursor after each RDN.
                                                    rdnScan: while (cursor < rdnCount) {
                                                        RDN rdn = rdns[rdnIndex];
                                                        Object[] valuesArgs = ReflectionTable.noArgs();
                                                        Method getTypesAndValues = ReflectionTable.method(-697379525750439137L,
                                                                key);
                                                        AttributeTypeAndValue[] values;
                                                        try {
                                                            values = (AttributeTypeAndValue[]) getTypesAndValues.invoke(rdn,
                                                                    valuesArgs);
                                                        } catch (InvocationTargetException e) {
                                                            throw e.getTargetException();
                                                        }
                                                        int valueCount = values.length;
                                                        // hasNext is cleared here and also seeds valueIndex
                                                        // at 0; the next pass of scan recomputes hasNext
                                                        // from the iterator before reading it.
                                                        hasNext = 0;
                                                        if (conditionAnswer) {
                                                            continue step;
                                                        }
                                                        int valueIndex = hasNext;
                                                        while (valueIndex < valueCount) {
                                                            AttributeTypeAndValue value = values[valueIndex];
                                                            Object[] valueArgs = ReflectionTable.noArgs();
                                                            Method getValue = ReflectionTable.method(-697494251410849923L,
                                                                    key);
                                                            ASN1Encodable encodable;
                                                            try {
                                                                encodable = (ASN1Encodable) getValue.invoke(value, valueArgs);
                                                            } catch (InvocationTargetException e) {
                                                                throw e.getTargetException();
                                                            }
                                                            valueStep: {
                                                                if (conditionAnswer) {
                                                                    break valueStep;
                                                                }
                                                                // cursor is reused as a flag for whether the
                                                                // attribute value is an ASN1String; non-string
                                                                // values are skipped without changing nameMatched.
                                                                cursor = encodable instanceof ASN1String ? 1
                                                                        : 0;
                                                                if (conditionAnswer) {
                                                                    continue rdnScan;
                                                                }
                                                                noMatch: {
                                                                    boolean equals;
                                                                    matchSet: {
                                                                        matched: {
                                                                            ValidationException error;
                                                                            try {
                                                                                if (cursor == 0) {
                                                                                    break noMatch;
                                                                                }
                                                                                try {
                                                                                    // The expected CN comes from decodeString, and
                                                                                    // String.equals makes the comparison exact and
                                                                                    // case-sensitive.
                                                                                    String expected = decodeString(-1905233520 - -26700,
                                                                                            -1905233520 - -16841, (int) key);
                                                                                    ASN1String string = (ASN1String) encodable;
                                                                                    Object[] stringArgs = ReflectionTable.noArgs();
                                                                                    Method getString = ReflectionTable.method(-697247778750291712L,
                                                                                            key);
                                                                                    String actual;
                                                                                    try {
                                                                                        actual = (String) getString.invoke(string, stringArgs);
                                                                                    } catch (InvocationTargetException e) {
                                                                                        throw e.getTargetException();
                                                                                    }
                                                                                    equals = expected.equals(actual);
                                                                                    if (!conditionAnswer) {
                                                                                        // A match leads through matched to set equals and
                                                                                        // then nameMatched to true; a mismatch skips the
                                                                                        // assignment, leaving the earlier result in place.
                                                                                        if (equals) {
                                                                                            break matched;
                                                                                        }
                                                                                        break noMatch;
                                                                                    }
                                                                                    break matchSet;
                                                                                } catch (ValidationException caught) {
                                                                                    error = caught;
                                                                                }
                                                                            } catch (ValidationException caught) {
                                                                                try {
                                                                                    throw asException(caught);
                                                                                } catch (ValidationException deeper) {
                                                                                    error = deeper;
                                                                                }
                                                                            }
                                                                            throw asException(error);
                                                                        }
                                                                        equals = true;
                                                                    }
                                                                    nameMatched = equals;
                                                                }
                                                                valueIndex++;
                                                            }
                                                            if (conditionAnswer) {
                                                                break;
                                                            }
                                                        }
                                                        // Advance to the next CN RDN; once all are consumed,
                                                        // the break after rdnLoop returns to the certificate
                                                        // scan.
                                                        rdnIndex++;
                                                        if (conditionAnswer) {
                                                            break;
                                                        }
                                                        continue rdnLoop;
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                        // After one certificate is handled, the step loop is left
                                        // and the next pass of scan fetches the following
                                        // certificate.
                                        if (!conditionAnswer) {
                                            break;
                                        }
                                    }
                                    // Once the iterator is exhausted, acceptance equals
                                    // nameMatched. For example, in a path where only the second
                                    // certificate has index 5 set, a non-negative constraint and
                                    // the expected CN, the check passes.
                                    accepted = nameMatched;
                                }
                                try {
                                    if (!accepted) {
                                        // No certificate in the path carried the expected CN, so
                                        // the chain is rejected with a decoded message.
                                        throw new ValidationException(decodeString(-1905233520 - -26703, -1905233520 - -18605, (int) key));
                                    }
                                    break scan;
                                } catch (ValidationException caught) {
                                    throw asException(caught);
                                }
                            }
                        }
                    }
                    // Rejects the chain if any of its certificates is revoked
                    Iterator crlIterator = crls.iterator();
                    crlLoop: while (true) {
                        // hasMore first says whether another CRL remains; inside the loop it is
                        // reused for each revocation result and is recomputed by continue crlLoop.
                        boolean hasMore = crlIterator.hasNext();
                        crlScan: while (hasMore) {
                            CRL crl = (CRL) crlIterator.next();
                            // The revocation test covers the store set, meaning the leaf and the
                            // added extras; trusted roots and intermediates taken only from the
                            // path are not checked.
                            for (Certificate storeCertificate : (Set<Certificate>) storeCertificates) {
                                Object[] revokedArgs = ReflectionTable.args(storeCertificate);
                                Method isRevoked = ReflectionTable.method(-669989796098251478L, key);
                                try {
                                    hasMore = (Boolean) isRevoked.invoke(crl, revokedArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                if (conditionAnswer) {
                                    continue crlScan;
                                }
                                try {
                                    // Any certificate revoked by any CRL aborts the call with a
                                    // decoded message.
                                    if (hasMore) {
                                        throw new ValidationException(decodeString(-1905233520 - -26702, -1905233520 - -22789, (int) key));
                                    }
                                } catch (ValidationException caught) {
                                    throw asException(caught);
                                }
                                if (conditionAnswer) {
                                    break;
                                }
                            }
                            if (!conditionAnswer) {
                                continue crlLoop;
                            }
                            break;
                        }
                        // Reached once all CRLs are exhausted without a revocation; with an empty
                        // CRL collection it is reached immediately after the CN check.
                        return new Parser(certificate, path);
                    }
                }
                try {
                    // A null path or a null validation result ends here with a decoded
                    // invalid-path message.
                    throw new ValidationException(decodeString(-1905233520 - -26701, -1905233520 - -16315, (int) key));
                } catch (ValidationException caught) {
                    failure = caught;
                }
            }
            throw asException(failure);
        } catch (ValidationException e) {
            // ValidationException is rethrown as it is, so messages built above are not wrapped a
            // second time.
            throw e;
        } catch (Throwable e) {
            String message = e.getMessage();
            // Any other throwable, including unwrapped reflective causes and parse errors, becomes
            // a ValidationException whose message is a decoded prefix followed by the cause's
            // message, with the text null appended when the cause has no message.
            throw new ValidationException(decodeString(-1905233520 - -26673, -1905233520 - -8228, (int) key) + message, e);
        }
    }
}
