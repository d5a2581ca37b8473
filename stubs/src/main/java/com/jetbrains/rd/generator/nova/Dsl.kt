// Stand-in for the IDE's protocol model generator DSL (host build tool, not fetched).
// It records every declared class, struct, enum, field, property, list, sink and call,
// so a model can be listed; it generates no code.
package com.jetbrains.rd.generator.nova

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

interface IType {
  val typeName: String
}

sealed class PredefinedType(override val typeName: String) : IType {
  object int : PredefinedType("int")
  object byte : PredefinedType("byte")
  object string : PredefinedType("string")
  object void : PredefinedType("void")

  override fun toString() = typeName
}

class ArrayType(val itemType: IType) : IType {
  override val typeName get() = "${itemType.typeName}[]"
}

class ImmutableListType(val itemType: IType) : IType {
  override val typeName get() = "immutableList<${itemType.typeName}>"
}

fun IType.array(): IType = ArrayType(this)
fun IType.immutableList(): IType = ImmutableListType(this)

/** One recorded member: its kind (field, property, list, sink, call), name and types. */
class Member(val kind: String, val name: String, val types: List<IType>) {
  var writable = false
  override fun toString(): String {
    val sig = if (kind == "call") "(${types[0].typeName}): ${types[1].typeName}" else ": ${types[0].typeName}"
    return "$kind $name$sig" + if (writable) " [write]" else ""
  }
}

/** Anything that holds members: a model (Ext) or a declared class or struct. */
abstract class Declaration(open val name: String) {
  val members = mutableListOf<Member>()

  internal fun add(member: Member): Member = member.also { members += it }
}

fun Declaration.field(name: String, type: IType) = add(Member("field", name, listOf(type)))
fun Declaration.property(name: String, type: IType) = add(Member("property", name, listOf(type)))
fun Declaration.list(name: String, type: IType) = add(Member("list", name, listOf(type)))
fun Declaration.sink(name: String, type: IType) = add(Member("sink", name, listOf(type)))
fun Declaration.call(name: String, argument: IType, result: IType) = add(Member("call", name, listOf(argument, result)))

val Member.write: Member get() = apply { writable = true }

/** A declared class or struct of a model; its body runs when the model is listed, so it may name later declarations. */
class TypeDeclaration(val kind: String, private val body: TypeDeclaration.() -> Unit) : Declaration(""), IType {
  override var name: String = ""
    internal set
  override val typeName get() = name
  private var built = false

  internal fun build() {
    if (!built) { built = true; body() }
  }

  override fun toString() = "$kind $name"
}

class EnumDeclaration(override var name: String) : Declaration(name), IType {
  val constants = mutableListOf<String>()
  override val typeName get() = name

  operator fun String.unaryPlus() {
    constants += this
  }

  override fun toString() = "enum $name"
}

abstract class Root : Declaration("") {
  override val name: String get() = javaClass.simpleName
}

/** A model that extends a root; it keeps its declarations in the order they were made. */
open class Ext(val root: Root) : Declaration("") {
  override val name: String get() = javaClass.simpleName
  private val declared = mutableListOf<Declaration>()

  /** The model's declarations, each class and struct body run once; an enum takes the name of the value that holds it. */
  val declarations: List<Declaration>
    get() {
      for (field in javaClass.declaredFields) {
        field.isAccessible = true
        (field.get(this) as? EnumDeclaration)?.takeIf { it.name.isEmpty() }?.name = field.name
      }
      return declared.onEach { (it as? TypeDeclaration)?.build() }
    }

  inner class Definer(private val kind: String, private val body: TypeDeclaration.() -> Unit) {
    operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): ReadOnlyProperty<Any?, TypeDeclaration> {
      val declaration = declare(kind, property.name, body)
      return ReadOnlyProperty { _, _ -> declaration }
    }
  }

  protected fun classdef(body: TypeDeclaration.() -> Unit) = Definer("classdef", body)
  protected fun structdef(body: TypeDeclaration.() -> Unit) = Definer("structdef", body)

  protected fun structdef(name: String, body: TypeDeclaration.() -> Unit): TypeDeclaration = declare("structdef", name, body)

  protected fun enum(body: EnumDeclaration.() -> Unit): EnumDeclaration =
    EnumDeclaration("").apply(body).also { declared += it }

  private fun declare(kind: String, name: String, body: TypeDeclaration.() -> Unit) =
    TypeDeclaration(kind, body).also { it.name = name; declared += it }
}
