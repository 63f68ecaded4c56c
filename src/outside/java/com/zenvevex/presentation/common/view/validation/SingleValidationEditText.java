/*
 * Edit text field that hands all validation to a TextValidationDelegate. Rules map the field's
 * text to a ValidationResult, and mappers turn each error into a message string. The constructor
 * registers the field as the delegate's target.
 */
package com.zenvevex.presentation.common.view.validation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import functions.UnaryFunction;

import validation.ValidationResult;

import validator.TextValidationDelegate;

public final class SingleValidationEditText extends AppCompatEditText {
  private final TextValidationDelegate validationDelegate = new TextValidationDelegate();

  public SingleValidationEditText(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Makes this field the validation target, so its own text is checked unless
    // setValidationTarget changes that.
    setValidationTarget(this);
  }

  /**
   * Each rule pairs a text-to-result factory with a mapper from that rule's error type to a
   * string.
   */
  public <ErrorType> void addValidation(UnaryFunction<? super CharSequence, ? extends ValidationResult<ErrorType>> factory, UnaryFunction<? super ErrorType, String> mapper) {
    this.validationDelegate.addValidation(factory, mapper);
  }

  public ValidationResult<?> getValidationResult() {
    // Runs all configured validation now through the delegate.
    return validationDelegate.validate();
  }

  public UnaryFunction<Object, String> getErrorMapper() {
    return validationDelegate.getErrorMapper();
  }

  public void setErrorMapper(UnaryFunction<Object, String> mapper) {
    validationDelegate.setErrorMapper(mapper);
  }

  public UnaryFunction<CharSequence, ValidationResult<?>> getValidationFactory() {
    return validationDelegate.getValidationFactory();
  }

  public void setValidationFactory(UnaryFunction<? super CharSequence, ? extends ValidationResult<?>> factory) {
    validationDelegate.setValidationFactory(factory);
  }

  public void setValidationTarget(Object view) {
    validationDelegate.setValidationTarget(view);
  }
}
