/*
 * Turns Java classes, property references, function references and lambdas into Kotlin reflection
 * objects through one ReflectionFactory built when the object is first used. That factory is
 * loaded by name from the full reflection implementation when it can be created, and otherwise is
 * the plain ReflectionFactory base class. Every public method is a @JvmStatic call into that
 * shared instance. The type builders first turn the Java class into a KClass with
 * getOrCreateKotlinClass. They then pass a fixed nullability flag: false in the createNonNull*
 * family and true in the createNullable* family.
 */
package welderex.hub

import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.ReflectionFactory
import java.util.Collections
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.MutablePropertyReference2
import kotlin.jvm.internal.PropertyReference0
import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.PropertyReference2
import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KDeclarationContainer
import kotlin.reflect.KFunction
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KMutableProperty2
import kotlin.reflect.KProperty0
import kotlin.reflect.KProperty1
import kotlin.reflect.KProperty2
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance

object KPropertyFactory {
    /**
     * Set once when the object is initialised and never reassigned, so every method below works
     * through the same factory.
     */
    private val factory = createFactory()


    private fun createFactory(): ReflectionFactory {
        // Loading by name avoids a compile-time link to the full implementation. If the class is
        // missing, is not a ReflectionFactory, or cannot be instantiated, the four caught
        // exceptions yield null instead of failing initialisation.
        val createdFactory = try {
            Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance() as ReflectionFactory
        } catch (e: ClassCastException) {
            // ignore
            null
        } catch (e: ClassNotFoundException) {
            // ignore
            null
        } catch (e: InstantiationException) {
            // ignore
            null
        } catch (e: IllegalAccessException) {
            // ignore
            null
        }
        // Fallback when loading failed: the base ReflectionFactory, so every call below still has
        // a factory to forward to.
        return createdFactory ?: ReflectionFactory()
    }

    private const val unavailableMessage: String
        = " (Kotlin reflection is not available)"

    @JvmStatic
    fun getOrCreateKotlinClasses(javaClasses: Array<Class<*>>): Array<KClass<*>> {
        // An empty input returns the one shared EMPTY_K_CLASSES array instead of a new one.
        // Otherwise element i of the result is the KClass for javaClasses[i], so two classes in
        // give two KClass objects out, in the same order.
        return when (javaClasses.size) {
            0 -> EMPTY_K_CLASSES
            else -> Array(javaClasses.size) {
                getOrCreateKotlinClass(javaClasses[it])
            }
        }
    }

    /**
     * The one zero-length array handed to every caller of getOrCreateKotlinClasses that passes no
     * classes.
     */
    private val EMPTY_K_CLASSES = emptyArray<KClass<*>>()

    /**
     * No type arguments and a non-null flag, so the result is the plain non-null type of the
     * class.
     */
    @JvmStatic
    fun createNonNullType(jClass: Class<*>): KType =
            factory.typeOf(getOrCreateKotlinClass(jClass), Collections.emptyList(), false)

    @JvmStatic
    fun createNonNullTypeWithArg(jClass: Class<*>, arg1: KTypeProjection): KType {
        return factory.typeOf(getOrCreateKotlinClass(jClass), listOf(arg1), false)
    }

    /**
     * The two projections go into the type in the order given: arg1 first, then arg2.
     */
    @JvmStatic
    fun createNonNullTypeWithTwoArgs(jClass: Class<*>, arg1: KTypeProjection,
            arg2: KTypeProjection): KType {
        return factory.typeOf(getOrCreateKotlinClass(jClass), listOf(arg1, arg2), false)
    }

    /**
     * The vararg projections are copied into a list, keeping their order, before the type is
     * built.
     */
    @JvmStatic
    fun createNonNullTypeWithArgs(jClass: Class<*>, vararg args: KTypeProjection): KType =
            factory.typeOf(getOrCreateKotlinClass(jClass), args.toList(), false)

    /**
     * Takes a classifier directly, so no Java class conversion happens here, and the result has no
     * type arguments.
     */
    @JvmStatic
    fun createNonNullClassifierType(classifier: KClassifier): KType =
            factory.typeOf(classifier, Collections.emptyList(), false)

    @JvmStatic
    fun createTypeParameter(container: Any, name: String, variance: KVariance,
            isReified: Boolean): KTypeParameter =
            factory.typeParameter(container, name, variance, isReified)

    @JvmStatic
    fun createKotlinClass(jClass: Class<*>): KClass<*> {
        return factory.createKotlinClass(jClass)
    }

    @JvmStatic
    fun createKotlinClassWithName(jClass: Class<*>, internalName: String): KClass<*> {
        return factory.createKotlinClass(jClass, internalName)
    }

    @JvmStatic
    fun createFunction(functionReference: FunctionReference): KFunction<*> {
        return factory.function(functionReference)
    }

    @JvmStatic
    fun getOrCreateKotlinClass(javaClass: Class<*>): KClass<*> =
            factory.getOrCreateKotlinClass(javaClass)

    @JvmStatic
    fun getOrCreateKotlinClassWithName(jClass: Class<*>, internalName: String): KClass<*> {
        return factory.getOrCreateKotlinClass(jClass, internalName)
    }

    @JvmStatic
    fun getOrCreateKotlinPackage(jClass: Class<*>): KDeclarationContainer {
        // Passes an empty module name; getOrCreateKotlinPackageNamed is the variant that takes a
        // module name from the caller.
        return factory.getOrCreateKotlinPackage(jClass, "")
    }

    @JvmStatic
    fun getOrCreateKotlinPackageNamed(jClass: Class<*>, moduleName: String): KDeclarationContainer {
        return factory.getOrCreateKotlinPackage(jClass, moduleName)
    }

    @JvmStatic
    fun mutableCollectionType(type: KType): KType {
        return factory.mutableCollectionType(type)
    }

    @JvmStatic
    fun mutableProperty0(reference: MutablePropertyReference0): KMutableProperty0<*> {
        return factory.mutableProperty0(reference)
    }

    @JvmStatic
    fun mutableProperty1(reference: MutablePropertyReference1): KMutableProperty1<*, *> {
        return factory.mutableProperty1(reference)
    }

    @JvmStatic
    fun mutableProperty2(reference: MutablePropertyReference2): KMutableProperty2<*, *, *> {
        return factory.mutableProperty2(reference)
    }

    @JvmStatic
    fun nothingType(type: KType): KType {
        return factory.nothingType(type)
    }

    /**
     * Same as createNonNullType except that the nullability flag is true.
     */
    @JvmStatic
    fun createNullableType(jClass: Class<*>): KType =
            factory.typeOf(getOrCreateKotlinClass(jClass), Collections.emptyList(), true)

    @JvmStatic
    fun createNullableTypeWithArg(jClass: Class<*>, arg1: KTypeProjection): KType {
        return factory.typeOf(getOrCreateKotlinClass(jClass), listOf(arg1), true)
    }

    @JvmStatic
    fun createNullableTypeWithTwoArgs(jClass: Class<*>, arg1: KTypeProjection,
            arg2: KTypeProjection): KType {
        return factory.typeOf(getOrCreateKotlinClass(jClass), listOf(arg1, arg2), true)
    }

    @JvmStatic
    fun createNullableTypeWithArgs(jClass: Class<*>, vararg args: KTypeProjection): KType =
            factory.typeOf(getOrCreateKotlinClass(jClass), args.toList(), true)

    @JvmStatic
    fun createNullableClassifierType(classifier: KClassifier): KType =
            factory.typeOf(classifier, Collections.emptyList(), true)

    /**
     * Combines the two bounds given into one type through the factory.
     */
    @JvmStatic
    fun platformType(lowerBound: KType, upperBound: KType): KType {
        return factory.platformType(lowerBound, upperBound)
    }

    @JvmStatic
    fun property0(reference: PropertyReference0): KProperty0<*> {
        return factory.property0(reference)
    }

    @JvmStatic
    fun property1(reference: PropertyReference1): KProperty1<*, *> {
        return factory.property1(reference)
    }

    @JvmStatic
    fun property2(reference: PropertyReference2): KProperty2<*, *, *> {
        return factory.property2(reference)
    }

    /**
     * Instances of anonymous function literals are assumed to be instances of particular Function shape,
     * so this method accepts FunctionBase instead of a proper KFunction
     */
    @JvmStatic
    fun renderLambdaToString(lambda: FunctionBase<*>): String {
        return factory.renderLambdaToString(lambda)
    }

    @JvmStatic
    fun renderLambdaToStringFromLambda(lambda: Lambda<*>): String {
        // Lambda is a FunctionBase, so this forwards to the same factory method as
        // renderLambdaToString.
        return factory.renderLambdaToString(lambda)
    }

    @JvmStatic
    fun setUpperBound(parameter: KTypeParameter, bound: KType) {
        // Wraps the single bound in a one-element list, the form the factory call expects.
        factory.setUpperBounds(parameter, listOf(bound))
    }

    @JvmStatic
    fun setUpperBounds(parameter: KTypeParameter, vararg bounds: KType) {
        // The vararg bounds are passed as a list in the order given.
        factory.setUpperBounds(parameter, bounds.toList())
    }

}
