/*
 * Checks that two XML strings are equal after normalization. Each string is parsed into a DOM with
 * external entity and DTD loading turned off. Any xml:space attribute on the root element is then
 * dropped. Finally the document is written back out with pretty-printing, so the comparison sees
 * re-serialized text rather than the raw input.
 */
package com.jetbrains.rider.test.asserts

import java.io.ByteArrayOutputStream
import java.io.StringReader

import javax.xml.parsers.DocumentBuilderFactory

import org.w3c.dom.Document
import org.w3c.dom.bootstrap.DOMImplementationRegistry
import org.w3c.dom.ls.DOMImplementationLS
import org.xml.sax.InputSource

/** Takes two strings containing XML, normalizes them and asserts that the normalized strings are equal. */
fun String.shouldBeEqualToXml(xml: String) {
    // Both sides go through the same normalization, so only differences that survive parsing and
    // re-serialization are compared.
    this.normalize().shouldBe(xml.normalize())
}

private fun String.normalize(): String {
    val factory = DocumentBuilderFactory.newInstance()
    // Do not resolve external entities or DTDs
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    factory.isXIncludeAware = false
    factory.isExpandEntityReferences = false
    val builder = factory.newDocumentBuilder()
    // Malformed XML makes parse throw, which ends the assertion with an exception rather than a
    // comparison.
    val document = builder.parse(InputSource(StringReader(this)))
    // When the root has no xml:space attribute, removeAttribute has no effect.
    document.documentElement.removeAttribute("xml:space")
    return document.formattedXml()
}

private fun Document.formattedXml(): String {
    val registry = DOMImplementationRegistry.newInstance()
    // "LS" asks the registry for an implementation with the DOM Load and Save feature, which the
    // cast below relies on.
    val domImplementation = registry.getDOMImplementation("LS")
    val impl = domImplementation as DOMImplementationLS
    val serializer = impl.createLSSerializer()
    // Pretty-printing gives both documents the same indentation layout.
    serializer.domConfig.setParameter("format-pretty-print", true)
    val out = ByteArrayOutputStream()
    val output = impl.createLSOutput()
    output.byteStream = out
    serializer.write(this, output)
    return out.toString(Charsets.UTF_8)
}
