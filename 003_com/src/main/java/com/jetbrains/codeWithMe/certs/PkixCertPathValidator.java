/*
 * Builds and checks an X.509 certification path for one encoded certificate, using Bouncy Castle's
 * PKIX builder and validator SPIs wrapped in adapters, and returns the leaf certificate with its
 * path in a Parser. Most library calls go through methods and fields fetched from ReflectionTable
 * by a numeric id plus a per-call key, and each InvocationTargetException is unwrapped so the real
 * cause reaches the catch at the end of buildCertPath. Messages and type names come from
 * decodeString, which lazily decodes entries of encodedStrings into the shared decodedCache array.
 * Failures raised inside the main try leave buildCertPath as a ValidationException, either
 * unchanged or wrapping the original Throwable.
 */
package com.jetbrains.codeWithMe.certs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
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

public class PkixCertPathValidator {
    // Not final: nothing in the source assigns these (no initializer), which javac refuses for blank finals.
    private static String trustStoreName;
    private static String label;
    public static String VERSION_TAG;
    private Collection<byte[]> extraCertificates;
    /**
     * Encoded source strings for decodeString, indexed by the value it computes from its first and
     * third arguments; each entry must hold at least one character.
     */
    private static String[] encodedStrings;
    /**
     * Lazily filled results parallel to encodedStrings: a null slot means that entry has not yet
     * been decoded, a non-null slot is returned as is on later calls.
     */
    private static String[] decodedCache;

    /**
     * Parses the given certificate and builds a validated certification path for it
     * from the trusted roots and the given extra certificates.
     */
    @NotNull
    public final Parser buildCertPath(byte[] data,
                                      Collection<byte[]> extraTrustedCertsEncoded,
                                      boolean useCurrentDateForVerification)
            throws ValidationException {
        // The same key is passed with every ReflectionTable lookup in this method and, truncated
        // to int, as the third argument of every decodeString call, so the ids, the key and the
        // encoded string table only work together.
        long key = 87022722151888L;
        // The flag is read once, before the try, so an exception from Parser.isEnabled() is not
        // wrapped; many steps below branch on it, and with it set several checks are cut short.
        boolean conditionAnswer = Parser.isEnabled();
        try {
            // The first decoded string is the only argument of a static method (invoked with a
            // null target); its result, cast to CertificateFactory, parses every certificate and
            // CRL below.
            Object[] factoryArgs = ReflectionTable.args(decodeString(-1905233520 - -26695, -1905233520 - -27307, (int) key));
            Method getFactory = ReflectionTable.method(-670863623225984697L, key);
            CertificateFactory certificateFactory;
            try {
                certificateFactory = (CertificateFactory) getFactory.invoke(null, factoryArgs);
            } catch (InvocationTargetException e) {
                // Unwrapping the reflection wrapper lets the real cause reach the final catch: a
                // ValidationException passes through unchanged, anything else is wrapped with its
                // own message. Every later invoke uses the same pattern.
                throw e.getTargetException();
            }
            // The bytes come from an instance field read through ReflectionTable; a null field
            // makes the ByteArrayInputStream constructor throw, which ends as a wrapped
            // ValidationException.
            Object[] crlArgs = ReflectionTable.args(new ByteArrayInputStream((byte[]) ReflectionTable.field(-1112063547874965797L,
                    key).get(this)));
            Method generateCrls = ReflectionTable.method(-670651107455415008L, key);
            Collection crls;
            try {
                // The result is kept as a raw Collection and only used in the revocation scan at
                // the end, after the path has been built and validated.
                crls = (Collection) generateCrls.invoke(certificateFactory, crlArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] certificateArgs = ReflectionTable.args(new ByteArrayInputStream(data));
            Method generateCertificate = ReflectionTable.method(-670686096385306137L, key);
            Object parsed;
            try {
                parsed = generateCertificate.invoke(certificateFactory, certificateArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // If the input does not parse as an X.509 certificate, this cast throws
            // ClassCastException, which the final catch wraps into a ValidationException.
            X509Certificate certificate = (X509Certificate) parsed;
            // A HashSet collapses duplicate roots, since Certificate equality compares encoded
            // forms; the set later both feeds the trust anchors and filters the extra
            // certificates.
            Set<X509Certificate> trusted = new HashSet<>();
            // The encoded trusted roots come from a collection held in an instance field; each is
            // parsed with the same factory and method as the leaf certificate.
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
                // With the flag set, only the first trusted root is parsed, ConnectionState.update
                // receives a new array of four null entries, and the loop stops.
                if (conditionAnswer) {
                    ConnectionState.update(new ConnectionState[4]);
                    break;
                }
            }
            // The selector, configured with the parsed leaf through the looked-up method, becomes
            // the target constraint, so the builder looks for a path that ends at exactly this
            // certificate.
            X509CertSelector selector = new X509CertSelector();
            Object[] selectorArgs = ReflectionTable.args(certificate);
            Method setCertificate = ReflectionTable.method(-670477428595021251L, key);
            try {
                setCertificate.invoke(selector, selectorArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The trusted roots become the trust anchors
            PKIXBuilderParameters parameters = new PKIXBuilderParameters(trusted.stream()
                    .map(anchorCertificate -> new TrustAnchor(anchorCertificate, null)).collect(Collectors.toSet()), selector);
            // Shared by two stages: on the normal path it ends up meaning "no extra certificates
            // were given" and chooses a singleton store; only when the flag is set can it still
            // hold the not-after comparison from below.
            boolean before;
            // Nested labeled blocks stand in for plain branches, and break X continues after block
            // X: leaving dateSet reaches the flag test below, leaving checkDates starts the
            // current-date checks, leaving datesChecked reaches the empty-extras test, and leaving
            // checked skips that test.
            checked: {
                datesChecked: {
                    checkDates: {
                        dateSet: {
                            ValidationException error;
                            try {
                                // A boolean setting on the builder parameters is switched off with
                                // false through the looked-up method, before any date handling.
                                Object[] flagArgs = ReflectionTable.args(false);
                                Method configure = ReflectionTable.method(-670586702306515026L, key);
                                try {
                                    configure.invoke(parameters, flagArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                // With the flag set, the date choice is skipped and control falls
                                // into the current-date block.
                                if (conditionAnswer) {
                                    break dateSet;
                                }
                                try {
                                    // When the current date is not wanted, the parameters' check
                                    // date becomes the certificate's own start date, so the leaf's
                                    // validity window contains that instant and the whole chain is
                                    // judged as of it.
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
                                    // Current date requested: nothing is set on the parameters and
                                    // control jumps to the explicit comparison against new Date()
                                    // below.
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
                            // Reached only after a ValidationException from the block above; it is
                            // rethrown unchanged.
                            throw asException(error);
                        }
                        // Normal path after setting the start date: the explicit current-date
                        // comparison is skipped and control goes on to the empty-extras test.
                        if (!conditionAnswer) {
                            break datesChecked;
                        }
                    }
                    // Checks the validity period against the current date
                    Date now = new Date();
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
                                            // Here validity holds the start date only to test it
                                            // for null; it is replaced before any comparison.
                                            validity = (Date) getNotBefore.invoke(certificate, notBeforeArgs);
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                        if (conditionAnswer) {
                                            break notAfterLoaded;
                                        }
                                        try {
                                            // A null start date skips the lower-bound test and
                                            // goes straight to loading the end date.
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
                                                            // Strictly before: for a start date one day after
                                                            // now this throws the decoded message, which is
                                                            // caught just below and thrown again at the single
                                                            // throw point after the block.
                                                            if (validity.before(notBefore)) {
                                                                throw new ValidationException(decodeString(-1905233520 - -26694, 1905233520 - 28789,
                                                                        (int) key));
                                                            }
                                                            // The lower bound holds, so control leaves for the
                                                            // end-date load.
                                                            break notBeforePassed;
                                                        } catch (ValidationException caught) {
                                                            error = caught;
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
                            // Single throw point for a failed or errored lower-bound check; the
                            // exception object is the original one.
                            throw asException(error);
                        }
                        Object[] notAfterArgs = ReflectionTable.noArgs();
                        Method getNotAfter = ReflectionTable.method(-697817938189662310L, key);
                        try {
                            // From here validity holds the end date, again only for the null test
                            // that follows.
                            validity = (Date) getNotAfter.invoke(certificate, notAfterArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    if (!conditionAnswer) {
                        // A null end date skips the upper-bound check and goes on to the store
                        // choice.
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
                        // Strict comparison: an end date equal to now to the millisecond gives
                        // false and the certificate is rejected, as does any end date in the past.
                        before = validity.before(notAfter);
                        if (conditionAnswer) {
                            break checked;
                        }
                        try {
                            if (!before) {
                                throw new ValidationException(decodeString(-1905233520 - -26697, 1905233520 - (char) -32481, (int) key));
                            }
                            // Both bounds passed; control continues at the empty-extras test.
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
                    throw asException(error);
                }
                // Both date modes arrive here on the normal path, and before is overwritten to
                // mean the list of extra certificates is empty.
                before = extraTrustedCertsEncoded.isEmpty();
            }
            // Certificates offered to the path builder: the leaf and the extra ones that are not roots
            Set storeCertificates;
            storeReady: {
                // No extras means the store holds only the leaf; with the flag set, control still
                // falls through and builds the full set instead.
                if (before) {
                    storeCertificates = Collections.singleton(certificate);
                    if (!conditionAnswer) {
                        break storeReady;
                    }
                }
                storeCertificates = new HashSet<>();
                storeCertificates.add(certificate);
                // Each extra is parsed with the same factory; ones equal to a trusted root are
                // left out, so roots reach the builder only as trust anchors. Example: extras {A,
                // R} with R among the trusted roots gives the store {leaf, A}.
                for (byte[] encoded : extraTrustedCertsEncoded) {
                    Object[] extraArgs = ReflectionTable.args(new ByteArrayInputStream(encoded));
                    Method parseExtra = ReflectionTable.method(-670686096385306137L, key);
                    Certificate extra;
                    try {
                        extra = (Certificate) parseExtra.invoke(certificateFactory, extraArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // The membership test relies on Certificate equality over encoded forms, so
                    // the same certificate in a different encoding would not match a root.
                    boolean contains = trusted.contains(extra);
                    if (!conditionAnswer && !contains) {
                        storeCertificates.add(extra);
                    }
                    // With the flag set, nothing is added and the loop stops after parsing the
                    // first extra.
                    if (conditionAnswer) {
                        break;
                    }
                }
            }
            // The builder can draw intermediate certificates only from this collection, while
            // roots come from the anchors set in the parameters.
            CollectionCertStoreParameters storeParameters = new CollectionCertStoreParameters(storeCertificates);
            CertStoreCollectionSpi storeSpi = new CertStoreCollectionSpi(storeParameters);
            // The store adapter receives this object, the collection SPI, the provider read from a
            // static field, a decoded type name and the same store parameters, and is attached to
            // the builder parameters through the looked-up method.
            Object[] storeArgs = ReflectionTable.args(new CertStoreAdapter(this, storeSpi,
                    (BouncyCastleProvider) ReflectionTable.field(-1111950547807782636L, key).get(null),
                    decodeString(-1905233520 - -26696, -1905233520 - -3990, (int) key), storeParameters));
            Method addCertStore = ReflectionTable.method(-670257303214140405L, key);
            try {
                addCertStore.invoke(parameters, storeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            PKIXCertPathBuilderSpi builderSpi = new PKIXCertPathBuilderSpi();
            // Builder and validator adapters are built alike, from a fresh Bouncy Castle SPI, the
            // provider from the same static field and a decoded algorithm name each.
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
                // A path that cannot be built surfaces as an exception from the builder, unwrapped
                // here and wrapped with its message by the final catch.
                buildResult = build.invoke(pathBuilder, buildArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] pathArgs = ReflectionTable.noArgs();
            Method getCertPath = ReflectionTable.method(-670087179565235362L, key);
            CertPath path;
            try {
                // The path taken from the build result is checked again by the validator and then
                // scanned for the name rule and revocation.
                path = (CertPath) getCertPath.invoke(buildResult, pathArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Holds the exception thrown from the single throw point at the end of the failed
            // block.
            ValidationException failure;
            failed: {
                invalid: {
                    try {
                        // A null path skips validation and ends at the generic invalid-path error
                        // below.
                        if (path == null) {
                            break invalid;
                        }
                        try {
                            // Validation reuses the same parameters, so the anchors, the check
                            // date and the certificate store match those used to build the path.
                            Object[] validateArgs = ReflectionTable.args(path, parameters);
                            Method validate = ReflectionTable.method(-670158330008675479L, key);
                            CertPathValidatorResult result;
                            try {
                                result = (CertPathValidatorResult) validate.invoke(pathValidator, validateArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            // A null validator result is treated like a missing path.
                            if (result == null) {
                                break invalid;
                            }
                        } catch (ValidationException caught) {
                            // A ValidationException from validation is kept unchanged and thrown
                            // after the failed block.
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
                        // An instance boolean, read through ReflectionTable, decides whether the
                        // name rule runs at all; when it is false the scan is skipped entirely.
                        boolean required = ReflectionTable.field(-1111686811688974214L, key).getBoolean(this);
                        if (!conditionAnswer) {
                            if (!required) {
                                break issuerChecked;
                            }
                            // Set back to false so that nameMatched starts false; only a matching
                            // common name below ever sets it true.
                            required = false;
                        }
                        boolean nameMatched = required;
                        Object[] certificatesArgs = ReflectionTable.noArgs();
                        Method getCertificates = ReflectionTable.method(-669957849898091743L, key);
                        List list;
                        try {
                            list = (List) getCertificates.invoke(path, certificatesArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // The scan loop recomputes hasNext for each round and the step loop
                        // handles one certificate; leaving step moves on to the next one, and once
                        // the iterator is empty the decision falls to accepted. The only ways out
                        // are break scan or a throw.
                        Iterator iterator = list.iterator();
                        scan: while (true) {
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
                                                    // A certificate that is not X.509 is skipped without
                                                    // changing nameMatched.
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
                                                    // A null key-usage array counts as not allowed to
                                                    // sign certificates.
                                                    boolean[] usage = keyUsage;
                                                    if (!conditionAnswer) {
                                                        if (usage == null) {
                                                            break noUsage;
                                                        }
                                                        usage = keyUsage;
                                                    }
                                                    // Index 5 is keyCertSign in the X.509 KeyUsage bit
                                                    // order, so an array such as {true, false, false,
                                                    // false, false, true, ...} gives canSign 1 and an
                                                    // array with false there gives 0.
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
                                                basicConstraints = (Integer) getBasicConstraints.invoke(caCertificate, constraintsArgs);
                                            } catch (InvocationTargetException e) {
                                                throw e.getTargetException();
                                            }
                                            // Only certificates that may sign certificates reach
                                            // the basic-constraints value; a negative value, such
                                            // as the -1 that X509Certificate uses for a non-CA
                                            // certificate, fails the test and the certificate is
                                            // skipped.
                                            int constraint = signsCertificates;
                                            if (!conditionAnswer) {
                                                if (constraint == 0) {
                                                    break nextCertificate;
                                                }
                                                constraint = basicConstraints;
                                            }
                                            if (constraint >= 0) {
                                                // The subject principal's DER encoding is parsed
                                                // into ASN.1 and then an X500Name, so attributes are
                                                // matched on parsed RDNs rather than on a printed
                                                // name string.
                                                Object[] principalArgs = ReflectionTable.noArgs();
                                                Method getPrincipal = ReflectionTable.method(-663178059905321590L,
                                                        key);
                                                X500Principal principal;
                                                try {
                                                    principal = (X500Principal) getPrincipal.invoke(caCertificate, principalArgs);
                                                } catch (InvocationTargetException e) {
                                                    throw e.getTargetException();
                                                }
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
                                                // Only RDNs of the common-name type are returned, so
                                                // other attributes of the subject never take part.
                                                Object[] rdnArgs = ReflectionTable.args(BCStyle.CN);
                                                Method getRdns = ReflectionTable.method(-697619892930375835L,
                                                        key);
                                                RDN[] rdns;
                                                try {
                                                    rdns = (RDN[]) getRdns.invoke(name, rdnArgs);
                                                } catch (InvocationTargetException e) {
                                                    throw e.getTargetException();
                                                }
                                                // Every CN RDN is visited, and every value of a
                                                // multi-valued RDN is checked.
                                                int rdnCount = rdns.length;
                                                int rdnIndex = 0;
                                                rdnLoop: while (true) {
                                                    int cursor = rdnIndex;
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
                                                        // hasNext is reused as a zero start for valueIndex;
                                                        // it is recomputed at the top of the scan loop
                                                        // before it is read again.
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
                                                                // cursor is reused to hold whether the value is an
                                                                // ASN1String; the RDN loop reloads it from rdnIndex
                                                                // before the next bound test.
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
                                                                                // A value that is not a string leaves nameMatched as
                                                                                // it was.
                                                                                if (cursor == 0) {
                                                                                    break noMatch;
                                                                                }
                                                                                try {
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
                                                                                    // Exact, case-sensitive comparison with the decoded
                                                                                    // expected name: values that differ only in letter
                                                                                    // case do not match.
                                                                                    equals = expected.equals(actual);
                                                                                    if (!conditionAnswer) {
                                                                                        if (equals) {
                                                                                            break matched;
                                                                                        }
                                                                                        // A mismatch leaves nameMatched unchanged, so one
                                                                                        // matching CN anywhere in the path is enough and
                                                                                        // later mismatches never clear it.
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
                                                        // Next RDN; continue rdnLoop reloads cursor from the
                                                        // new index before the bound test.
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
                                        // Normal path: leaving the step loop returns to the scan
                                        // loop, which fetches the next certificate.
                                        if (!conditionAnswer) {
                                            break;
                                        }
                                    }
                                    // Reached once the iterator is exhausted: the path passes the
                                    // name rule only if some qualifying certificate carried the
                                    // expected CN.
                                    accepted = nameMatched;
                                }
                                try {
                                    // Without a match the decoded error is thrown; no handler
                                    // inside the method catches it, so the final catch rethrows it
                                    // unchanged.
                                    if (!accepted) {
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
                        boolean hasMore = crlIterator.hasNext();
                        crlScan: while (hasMore) {
                            CRL crl = (CRL) crlIterator.next();
                            for (Certificate storeCertificate : (Set<Certificate>) storeCertificates) {
                                Object[] revokedArgs = ReflectionTable.args(storeCertificate);
                                Method isRevoked = ReflectionTable.method(-669989796098251478L, key);
                                try {
                                    // hasMore is reused to hold the revocation answer; continue
                                    // crlLoop refreshes it from the iterator before the next CRL.
                                    hasMore = (Boolean) isRevoked.invoke(crl, revokedArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                if (conditionAnswer) {
                                    continue crlScan;
                                }
                                try {
                                    if (hasMore) {
                                        // A revoked certificate raises the decoded message,
                                        // rethrown unchanged through the final catch.
                                        throw new ValidationException(decodeString(-1905233520 - -26702, -1905233520 - -22789, (int) key));
                                    }
                                } catch (ValidationException caught) {
                                    throw asException(caught);
                                }
                                if (conditionAnswer) {
                                    break;
                                }
                            }
                            // On the normal path every store certificate passed this CRL, so the
                            // next CRL is taken.
                            if (!conditionAnswer) {
                                continue crlLoop;
                            }
                            break;
                        }
                        // Reached when no CRLs remain, after the name rule and every revocation
                        // test have passed.
                        return new Parser(certificate, path);
                    }
                }
                try {
                    // Reached by breaking out of the invalid block, that is, when the path or the
                    // validation result was null.
                    throw new ValidationException(decodeString(-1905233520 - -26701, -1905233520 - -16315, (int) key));
                } catch (ValidationException caught) {
                    failure = caught;
                }
            }
            throw asException(failure);
        } catch (ValidationException e) {
            throw e;
        } catch (Throwable e) {
            // A null message becomes the text null when concatenated, so an exception without a
            // message still yields the decoded prefix followed by null.
            String message = e.getMessage();
            throw new ValidationException(decodeString(-1905233520 - -26673, -1905233520 - -8228, (int) key) + message, e);
        }
    }

    /* Byte concatenation helper, an exception pass-through, a generic rethrow helper and the cached string decoder. */
    private static byte[] concatBytes(Collection<byte[]> bytes) {
        // The int cast of this constant is the third argument of decodeString, as the key is in
        // buildCertPath.
        long realLong = 6290896555394L;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            for (byte[] b : bytes) {
                // Arrays are written in iteration order; an empty collection yields only the
                // trailer written next.
                stream.write(b);
            }
            // A decoded string, encoded as UTF-8, is always appended after all input arrays.
            stream.write(decodeString(-1230485160 + -(char) -22586, 1230485160 + 31592, (int) realLong).getBytes(StandardCharsets.UTF_8));
            return stream.toByteArray();
        } catch (IOException e) {
            // OutputStream.write(byte[]) declares IOException, so the checked exception is wrapped
            // as unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns its argument unchanged, so throw asException(x) rethrows the same object with its
     * original stack trace.
     */
    private static Exception asException(Exception exception) {
        return exception;
    }

    private static String decodeString(int encodedLen, int secLen, int secCh) {
        // The index is the first and third arguments XORed with a fixed mask and cut to 16 bits,
        // so it lies in 0..65535 and must also be a valid index into both arrays. Example: when
        // encodedLen ^ secCh equals 0x2c05, the index is 5.
        int index = (encodedLen ^ secCh ^ 0x2c01) & 0xFFFF;

        // The first call for an index decodes and caches; later calls with the same index return
        // the cached string without decoding again.
        if (decodedCache[index] == null) {
            // An empty encoded entry would fail on array[0], so each entry needs at least one
            // character.
            char[] array = encodedStrings[index].toCharArray();
            int ch;

            // Substitution table keyed by the low byte of the first character
            switch (array[0] & 255) {
                case 0: ch = 72; break;
                case 1: ch = 102; break;
                case 2: ch = 195; break;
                case 3: ch = 217; break;
                case 4: ch = 167; break;
                case 5: ch = 63; break;
                case 6: ch = 108; break;
                case 7: ch = 15; break;
                case 8: ch = 169; break;
                case 9: ch = 8; break;
                case 10: ch = 138; break;
                case 11: ch = 134; break;
                case 12: ch = 4; break;
                case 13: ch = 39; break;
                case 14: ch = 12; break;
                case 15: ch = 44; break;
                case 16: ch = 52; break;
                case 17: ch = 118; break;
                case 18: ch = 60; break;
                case 19: ch = 210; break;
                case 20: ch = 224; break;
                case 21: ch = 234; break;
                case 22: ch = 141; break;
                case 23: ch = 191; break;
                case 24: ch = 230; break;
                case 25: ch = 101; break;
                case 26: ch = 166; break;
                case 27: ch = 122; break;
                case 28: ch = 16; break;
                case 29: ch = 61; break;
                case 30: ch = 213; break;
                case 31: ch = 163; break;
                case 32: ch = 204; break;
                case 33: ch = 214; break;
                case 34: ch = 190; break;
                case 35: ch = 66; break;
                case 36: ch = 125; break;
                case 37: ch = 87; break;
                case 38: ch = 120; break;
                case 39: ch = 156; break;
                case 40: ch = 46; break;
                case 41: ch = 215; break;
                case 42: ch = 139; break;
                case 43: ch = 1; break;
                case 44: ch = 187; break;
                case 45: ch = 189; break;
                case 46: ch = 55; break;
                case 47: ch = 203; break;
                case 48: ch = 29; break;
                case 49: ch = 228; break;
                case 50: ch = 85; break;
                case 51: ch = 13; break;
                case 52: ch = 133; break;
                case 53: ch = 252; break;
                case 54: ch = 208; break;
                case 55: ch = 51; break;
                case 56: ch = 181; break;
                case 57: ch = 7; break;
                case 58: ch = 176; break;
                case 59: ch = 222; break;
                case 60: ch = 218; break;
                case 61: ch = 111; break;
                case 62: ch = 114; break;
                case 63: ch = 192; break;
                case 64: ch = 197; break;
                case 65: ch = 54; break;
                case 66: ch = 152; break;
                case 67: ch = 3; break;
                case 68: ch = 142; break;
                case 69: ch = 93; break;
                case 70: ch = 6; break;
                case 71: ch = 196; break;
                case 72: ch = 164; break;
                case 73: ch = 105; break;
                case 74: ch = 121; break;
                case 75: ch = 246; break;
                case 76: ch = 148; break;
                case 77: ch = 99; break;
                case 78: ch = 199; break;
                case 79: ch = 140; break;
                case 80: ch = 162; break;
                case 81: ch = 89; break;
                case 82: ch = 147; break;
                case 83: ch = 227; break;
                case 84: ch = 33; break;
                case 85: ch = 223; break;
                case 86: ch = 236; break;
                case 87: ch = 37; break;
                case 88: ch = 91; break;
                case 89: ch = 205; break;
                case 90: ch = 153; break;
                case 91: ch = 86; break;
                case 92: ch = 179; break;
                case 93: ch = 18; break;
                case 94: ch = 34; break;
                case 95: ch = 247; break;
                case 96: ch = 248; break;
                case 97: ch = 106; break;
                case 98: ch = 69; break;
                case 99: ch = 75; break;
                case 100: ch = 36; break;
                case 101: ch = 182; break;
                case 102: ch = 2; break;
                case 103: ch = 110; break;
                case 104: ch = 94; break;
                case 105: ch = 42; break;
                case 106: ch = 58; break;
                case 107: ch = 45; break;
                case 108: ch = 26; break;
                case 109: ch = 82; break;
                case 110: ch = 183; break;
                case 111: ch = 24; break;
                case 112: ch = 79; break;
                case 113: ch = 207; break;
                case 114: ch = 209; break;
                case 115: ch = 161; break;
                case 116: ch = 10; break;
                case 117: ch = 100; break;
                case 118: ch = 126; break;
                case 119: ch = 30; break;
                case 120: ch = 27; break;
                case 121: ch = 19; break;
                case 122: ch = 62; break;
                case 123: ch = 56; break;
                case 124: ch = 104; break;
                case 125: ch = 135; break;
                case 126: ch = 83; break;
                case 127: ch = 220; break;
                case 128: ch = 74; break;
                case 129: ch = 92; break;
                case 130: ch = 158; break;
                case 131: ch = 70; break;
                case 132: ch = 233; break;
                case 133: ch = 38; break;
                case 134: ch = 21; break;
                case 135: ch = 165; break;
                case 136: ch = 160; break;
                case 137: ch = 231; break;
                case 138: ch = 48; break;
                case 139: ch = 145; break;
                case 140: ch = 149; break;
                case 141: ch = 5; break;
                case 142: ch = 137; break;
                case 143: ch = 65; break;
                case 144: ch = 143; break;
                case 145: ch = 175; break;
                case 146: ch = 154; break;
                case 147: ch = 119; break;
                case 148: ch = 80; break;
                case 149: ch = 23; break;
                case 150: ch = 146; break;
                case 151: ch = 128; break;
                case 152: ch = 132; break;
                case 153: ch = 157; break;
                case 154: ch = 180; break;
                case 155: ch = 109; break;
                case 156: ch = 115; break;
                case 157: ch = 81; break;
                case 158: ch = 249; break;
                case 159: ch = 226; break;
                case 160: ch = 20; break;
                case 161: ch = 64; break;
                case 162: ch = 32; break;
                case 163: ch = 47; break;
                case 164: ch = 43; break;
                case 165: ch = 242; break;
                case 166: ch = 186; break;
                case 167: ch = 97; break;
                case 168: ch = 57; break;
                case 169: ch = 11; break;
                case 170: ch = 28; break;
                case 171: ch = 107; break;
                case 172: ch = 188; break;
                case 173: ch = 250; break;
                case 174: ch = 59; break;
                case 175: ch = 177; break;
                case 176: ch = 68; break;
                case 177: ch = 173; break;
                case 178: ch = 31; break;
                case 179: ch = 238; break;
                case 180: ch = 96; break;
                case 181: ch = 150; break;
                case 182: ch = 151; break;
                case 183: ch = 41; break;
                case 184: ch = 88; break;
                case 185: ch = 243; break;
                case 186: ch = 77; break;
                case 187: ch = 225; break;
                case 188: ch = 201; break;
                case 189: ch = 185; break;
                case 190: ch = 0; break;
                case 191: ch = 50; break;
                case 192: ch = 53; break;
                case 193: ch = 113; break;
                case 194: ch = 17; break;
                case 195: ch = 232; break;
                case 196: ch = 193; break;
                case 197: ch = 116; break;
                case 198: ch = 178; break;
                case 199: ch = 206; break;
                case 200: ch = 98; break;
                case 201: ch = 71; break;
                case 202: ch = 229; break;
                case 203: ch = 216; break;
                case 204: ch = 123; break;
                case 205: ch = 67; break;
                case 206: ch = 129; break;
                case 207: ch = 255; break;
                case 208: ch = 251; break;
                case 209: ch = 240; break;
                case 210: ch = 171; break;
                case 211: ch = 253; break;
                case 212: ch = 95; break;
                case 213: ch = 172; break;
                case 214: ch = 202; break;
                case 215: ch = 241; break;
                case 216: ch = 211; break;
                case 217: ch = 136; break;
                case 218: ch = 131; break;
                case 219: ch = 155; break;
                case 220: ch = 40; break;
                case 221: ch = 90; break;
                case 222: ch = 184; break;
                case 223: ch = 25; break;
                case 224: ch = 78; break;
                case 225: ch = 170; break;
                case 226: ch = 254; break;
                case 227: ch = 245; break;
                case 228: ch = 73; break;
                case 229: ch = 130; break;
                case 230: ch = 159; break;
                case 231: ch = 9; break;
                case 232: ch = 103; break;
                case 233: ch = 219; break;
                case 234: ch = 198; break;
                case 235: ch = 127; break;
                case 236: ch = 212; break;
                case 237: ch = 194; break;
                case 238: ch = 221; break;
                case 239: ch = 174; break;
                case 240: ch = 237; break;
                case 241: ch = 35; break;
                case 242: ch = 117; break;
                case 243: ch = 22; break;
                case 244: ch = 76; break;
                case 245: ch = 14; break;
                case 246: ch = 124; break;
                case 247: ch = 244; break;
                case 248: ch = 235; break;
                case 249: ch = 84; break;
                case 250: ch = 144; break;
                case 251: ch = 200; break;
                case 252: ch = 49; break;
                case 253: ch = 239; break;
                case 254: ch = 112; break;
                default: ch = 168; break;
            }

            // Two rolling keys, one for even and one for odd positions
            int num = (secLen ^ secCh);
            int firstKey = (num & 0xFF) - ch;
            if (firstKey < 0) {
                firstKey = firstKey + 256;
            }

            // Masking to 16 bits before the unsigned shift leaves exactly bits 8 to 15 for the
            // second key.
            num = num & 0xFFFF;
            int secondKey = (num >>> 8) - ch;
            if (secondKey < 0) {
                secondKey = secondKey + 256;
            }

            // Even positions, including the first character, use the first key and odd positions
            // the second; after each character, its key becomes the decoded character XOR the key
            // rotated left by five within eight bits. Example: key 8 rotates to 1, since (256 | 1)
            // & 255 is 1.
            for (int i = 0, arrayLength = array.length; i < arrayLength; i++) {
                if (i % 2 == 0) {
                    array[i] = (char) (array[i] ^ firstKey);
                    firstKey = (array[i] ^ (firstKey << 5 | firstKey >>> 3)) & 255;
                } else {
                    array[i] = (char) (array[i] ^ secondKey);
                    secondKey = (array[i] ^ (secondKey << 5 | secondKey >>> 3)) & 255;
                }
            }

            // Interning makes equal decoded strings share one instance; the cache slot is filled
            // only after the whole array is decoded.
            decodedCache[index] = new String(array).intern();
        }
        return decodedCache[index];
    }

    /**
     * The unchecked cast to the type parameter is erased, so any Throwable, checked or not, is
     * thrown without a throws clause; the method never returns normally, and the RuntimeException
     * return type only lets callers write throw rethrow$(e).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
