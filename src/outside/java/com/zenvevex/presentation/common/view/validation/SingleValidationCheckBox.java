/*
 * Checkbox that hands validation to a BooleanValidationDelegate. Rules take the checked state as a
 * Boolean and return a ValidationResult, whose error the mapper turns into a message string. The
 * constructor makes the box itself the delegate's target.
 */
package com.zenvevex.presentation.common.view.validation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import functions.UnaryFunction;

import validation.ValidationResult;

import validator.BooleanValidationDelegate;

public final class SingleValidationCheckBox extends AppCompatCheckBox {
  private final BooleanValidationDelegate validationDelegate = new BooleanValidationDelegate();

  public SingleValidationCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Targets this checkbox, so rules receive its checked state unless setValidationTarget later
    // switches the view.
    setValidationTarget(this);
  }

  /**
   * The factory sees a Boolean rather than text; its error type is mapped to a message by the
   * paired mapper.
   */
  public <ErrorType> void addValidation(UnaryFunction<? super Boolean, ? extends ValidationResult<ErrorType>> factory, UnaryFunction<? super ErrorType, String> mapper) {
    this.validationDelegate.addValidation(factory, mapper);
  }

  public ValidationResult<?> getValidationResult() {
    // Validation runs on every call through the delegate.
    return validationDelegate.validate();
  }

  public UnaryFunction<Object, String> getErrorMapper() {
    return validationDelegate.getErrorMapper();
  }

  public void setErrorMapper(UnaryFunction<Object, String> mapper) {
    validationDelegate.setErrorMapper(mapper);
  }

  public UnaryFunction<Boolean, ValidationResult<?>> getValidationFactory() {
    return validationDelegate.getValidationFactory();
  }

  public void setValidationFactory(UnaryFunction<? super Boolean, ? extends ValidationResult<?>> factory) {
    validationDelegate.setValidationFactory(factory);
  }

  public void setValidationTarget(Object view) {
    validationDelegate.setValidationTarget(view);
  }
}
